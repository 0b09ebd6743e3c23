/*
 * Draws a filled and outlined circle in the largest square that fits inside the view's padding,
 * with the outline color set by an on/off status. onSizeChanged stores the size, computes the
 * bounds and configures the paints, so drawing depends on it having run first. setColors and
 * setStatus update the paints and redraw. handleTouch, called by a parent view, fills the circle
 * with the on color while pressed and restores the status colors on release or cancel.
 */
package net.renretix.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleStatusView extends View {
    private RectF bounds;
    private final Paint borderPaint = new Paint();
    private int bottom;
    /**
     * Border color for status 0; colorOn is used for the status 1 border and for the pressed fill.
     */
    private int colorOff;
    private int colorOn;
    private final Paint fillPaint = new Paint();
    private int height;
    private int left;
    private int right;
    /**
     * Only 0 and 1 change the paints; any other value leaves the current colors as they are.
     */
    private int status;
    private int strokeWidth;
    private final Paint pressPaint = new Paint();
    private int top;
    private int width;

    public CircleStatusView(Context context) {
        super(context);
    }

    public CircleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Centers a square of side min(width, height). For example, width 200 and height 120 give side
     * 120 and spaceX 80, so with zero padding left and right are each 40 and the rect spans x
     * 40..160.
     */
    private void computeBounds() {
        int wwidth = Math.min(this.width, this.height);
        int spaceX = this.width - wwidth;
        int spaceY = this.height - wwidth;
        this.top = getPaddingTop() + (spaceY / 2);
        this.bottom = getPaddingBottom() + (spaceY / 2);
        this.left = getPaddingLeft() + (spaceX / 2);
        this.right = getPaddingRight() + (spaceX / 2);
        this.bounds = new RectF((float) this.left, (float) this.top, (float) (this.width - this.right), (float) (this.height - this.bottom));
    }

    private void initPaints() {
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(-1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Only status 1 and 0 pick colors here; any other status leaves pressPaint and borderPaint
        // with their previous colors.
        if (this.status == 1) {
            this.pressPaint.setColor(-1);
            this.borderPaint.setColor(this.colorOn);
        } else if (this.status == 0) {
            this.pressPaint.setColor(-1);
            this.borderPaint.setColor(this.colorOff);
        }
        this.pressPaint.setAntiAlias(true);
        this.pressPaint.setStyle(Paint.Style.FILL);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth((float) this.strokeWidth);
    }

    public void setColors(int off, int on) {
        this.colorOff = off;
        this.colorOn = on;
        // Reapplies the current status so the border switches to the new colors at once.
        setStatus(this.status);
    }

    public void handleTouch(int status, MotionEvent motionEvent) {
        this.status = status;
        // Action 0 is ACTION_DOWN. Actions 1 and 3 are ACTION_UP and ACTION_CANCEL, which restore
        // the colors for the given status. Moves and other actions change nothing.
        switch (motionEvent.getAction()) {
            case 0:
                // pressed: fill with the "on" color until released or cancelled
                this.pressPaint.setColor(this.colorOn);
                invalidate();
                return;
            case 1:
            case 3:
                setStatus(status);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centered on the center of bounds, including its left and top offset. The radius drops by
        // half the stroke using integer division: strokeWidth 5 gives 2.
        canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), (this.bounds.width() / 2.0f) - ((float) (this.strokeWidth / 2)), this.fillPaint);
        // pressPaint is drawn over fillPaint at the same radius and covers it wherever it is
        // opaque. The stroked border is drawn last, on top of both.
        canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), (this.bounds.width() / 2.0f) - ((float) (this.strokeWidth / 2)), this.pressPaint);
        canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), (this.bounds.width() / 2.0f) - ((float) (this.strokeWidth / 2)), this.borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        computeBounds();
        // The bounds must exist before onDraw reads them, and the paints are rebuilt on every size
        // change.
        initPaints();
        invalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        if (status == 1) {
            this.pressPaint.setColor(-1);
            this.borderPaint.setColor(this.colorOn);
        } else if (status == 0) {
            this.pressPaint.setColor(-1);
            this.borderPaint.setColor(this.colorOff);
        }
        invalidate();
    }
}
