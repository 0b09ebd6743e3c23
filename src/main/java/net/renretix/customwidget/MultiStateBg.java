/*
 * Draws a circular status marker centred in the view: a white filled disc with a coloured ring,
 * where state 1 gives the ring the light colour and state 0 the normal colour. onSizeChanged works
 * out a square drawing rect and sets up the three Paints. onDraw then paints the background, the
 * inner fill and the rim as circles of the same radius, in that order. setStatus and setColor
 * recolour the existing Paints and invalidate, so the Paints built in init must exist first; every
 * constructor runs init, which also reads the rim width from a dimension resource.
 */
package net.renretix.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiStateBg extends View {


    private int layout_height = 0;
    private int layout_width = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int rimWidth = 5;
    /**
     * 0 selects the normal rim colour and 1 the light one; setStatus leaves the Paint colours
     * unchanged for any other value.
     */
    private int curState = 0;
    public static final int RIM_WIDTH_DEFAULT = 3;
    public static final int COLOR_DEFAULT = 0xFFFF3300;
    private int color = COLOR_DEFAULT;
    private int colorLight = COLOR_DEFAULT;

    private Paint bgPaint;
    private Paint innerPaint;
    private Paint rimPaint;

    private RectF rectBounds = new RectF();

    public MultiStateBg(Context context, int color, int colorlight,
            int curStatus) {
        super(context);
        init(color, colorlight, curStatus);
    }

    public MultiStateBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiStateBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(int color, int colorlight, int curStatus) {
        curState = curStatus;
        this.color = color;
        this.colorLight = colorlight;
        init();
    }

    private void init() {
        // Replaces the field default of 5 with the resource value, so both the stroke width and
        // the radius inset come from R.dimen.status_rim_width.
        rimWidth = getResources().getDimensionPixelSize(R.dimen.status_rim_width);
        rimPaint = new Paint();
        innerPaint = new Paint();
        bgPaint = new Paint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layout_width = w;
        layout_height = h;

        setupBounds();
        setupPaints();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the square's width minus half the rim, because a stroke is centred on
        // the circle's edge. With width 100 and rimWidth 5, the integer division gives 5 / 2 = 2,
        // so the radius is 48 and the stroke spans about 45.5 to 50.5.
        canvas.drawCircle(rectBounds.centerX(), rectBounds.centerY(),
                rectBounds.width() / 2f - rimWidth / 2, bgPaint);
        canvas.drawCircle(rectBounds.centerX(), rectBounds.centerY(),
                rectBounds.width() / 2f - rimWidth / 2, innerPaint);
        canvas.drawCircle(rectBounds.centerX(), rectBounds.centerY(),
                rectBounds.width() / 2f - rimWidth / 2, rimPaint);
    }

    /**
     * 绘制前 设置View绘制边界
     */
    private void setupBounds() {
        // Uses the shorter side so the circle stays round, and splits the surplus on the longer
        // side into equal extra padding. For a 200x100 view with no padding, xOff is 100, so 50 is
        // added on the left and right and the rect is the centred 100x100 square from x 50 to 150.
        int minValue = Math.min(layout_width, layout_height);
        int xOff = layout_width - minValue;
        int yOff = layout_height - minValue;
        paddingTop = this.getPaddingTop() + yOff / 2;
        paddingBottom = this.getPaddingBottom() + yOff / 2;
        paddingLeft = this.getPaddingLeft() + xOff / 2;
        paddingRight = this.getPaddingRight() + xOff / 2;
        rectBounds = new RectF(paddingLeft, paddingTop, layout_width
                - paddingRight, layout_height - paddingBottom);
    }

    /**
     * 绘制前 设置Paint属性
     */
    private void setupPaints() {
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStyle(Style.FILL);

        // Only states 0 and 1 set colours here; with any other state the inner and rim Paints keep
        // whatever colour they already had.
        if (curState == 1) {
            innerPaint.setColor(Color.WHITE);
            rimPaint.setColor(colorLight);
        } else if (curState == 0) {
            innerPaint.setColor(Color.WHITE);
            rimPaint.setColor(color);
        }

        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Style.FILL);

        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
    }

    /**
     * 变更状态的接口 1为全选 0为未选中
     */
    public void setStatus(int status) {
        curState = status;
        if (status == 1) {
            // Updates the Paints directly rather than going through setupPaints, so the change
            // shows on the next draw without a size change.
            innerPaint.setColor(Color.WHITE);
            rimPaint.setColor(colorLight);
        } else if (status == 0) {
            innerPaint.setColor(Color.WHITE);
            rimPaint.setColor(color);
        }
        invalidate();
    }

    /**
     * 作用同上
     */
    public void setStatus(int status, MotionEvent event) {
        // The state is stored before the action is examined, so curState is updated even when the
        // action matches no case.
        curState = status;
        int action = event.getAction();
        switch (action) {
            // On press the inner fill takes the light colour as a highlight and the rim is left as
            // it was.
            case MotionEvent.ACTION_DOWN:
                innerPaint.setColor(colorLight);
                invalidate();
                break;

            // Release and cancel both restore the white inner fill and set the rim for the stored
            // state through setStatus.
            case MotionEvent.ACTION_UP:
                setStatus(status);
                break;

            case MotionEvent.ACTION_CANCEL:
                setStatus(status);
                break;

            default:
                break;
        }
    }

    public void setColor(int color, int colorLight) {
        this.color = color;
        this.colorLight = colorLight;
        // Reapplies the current state so the new colours reach the rim Paint and the view redraws.
        setStatus(this.curState);
    }
}
