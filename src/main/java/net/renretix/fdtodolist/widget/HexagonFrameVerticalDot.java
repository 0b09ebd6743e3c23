/*
 * Draws the same rounded pointy-top hexagon as HexagonFrameVertical, but with a dotted outline and
 * a plus sign in the centre, filled with a mask colour chosen from the pressed or selected state.
 * onSizeChanged builds the hexagon and the two strokes of the plus from the shorter side of the
 * view. onDraw switches the shared linePaint between a dashed 3-pixel stroke for the outline and a
 * solid 5-pixel stroke for the plus. Colours changed through setStateColors take effect at the
 * next draw.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HexagonFrameVerticalDot extends View {

	private Path hexagonP;
	private Paint linePaint, fillPaint;
	private int lineColor = 0x88000000;// 88 00 00 00
	private int pressedMaskColor = 0x00FFFFFF;// 00 FF FF FF
	private int selcetedMaskColor = 0x00FFFFFF;
	private int normalMaskColor = 0x00FFFFFF;
	private int hintColor = 0x33000000;// 33 00 00 00
	private PathEffect dotEffect;
	private Path add1;
	private Path add2;

	public HexagonFrameVerticalDot(Context context) {
		super(context);
		init();
	}

	public HexagonFrameVerticalDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HexagonFrameVerticalDot(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeCap(Cap.ROUND);
		// Dashes of 6 pixels with gaps of 12, offset by a phase of 1; with the round cap set
		// above, each short dash is drawn as a dot.
		dotEffect = new DashPathEffect(new float[] {6, 12}, 1);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Same integer-division sizing as in HexagonFrameVertical: w=101, h=120 gives size 50, and
		// the drawing fills a square of side 2*size from the top-left.
		float size = Math.min(w, h) / 2;

		float centerX = size;
		float centerY = size;
		float colorFRatio = 0.3f;
		// Corner radius is 30% of size; with size 90 every corner arc has radius 27.
		float colorFSize = colorFRatio * centerX;
		float sqrt3 = (float) Math.sqrt(3d);

		hexagonP = new Path();
		// P1
		float p1y = colorFSize / 2 / sqrt3;
		hexagonP.moveTo(centerX - colorFSize / 2, p1y);
		// Arc Top
		float cmtx = centerX;
		float cmty = 2 * colorFSize / sqrt3;
		RectF rtTop = new RectF(cmtx - colorFSize, cmty - colorFSize, cmtx + colorFSize, cmty + colorFSize);
		// Start angles 240, 300, 0, 60, 120 and 180, each with a 60-degree sweep, go round the six
		// corners clockwise, and each lineTo draws one straight side between them.
		hexagonP.arcTo(rtTop, 240, 60);
		// P3
		float p3x = centerX + centerX * sqrt3 / 2 - colorFSize / 2;
		float p3y = (centerX - colorFSize / sqrt3) / 2;
		hexagonP.lineTo(p3x, p3y);
		// Arc RightTop
		float crtx = centerX  + (centerX - 2.f * colorFSize / sqrt3) * sqrt3 / 2;
		float crty = centerX - (centerX - 2.f * colorFSize / sqrt3) / 2;
		RectF rtRT = new RectF(crtx - colorFSize, crty - colorFSize, crtx + colorFSize, crty + colorFSize);
		hexagonP.arcTo(rtRT, 300, 60);
		// P5
		float p5x = centerX + centerX * sqrt3 / 2;
		float p5y = centerY + (centerY / 2 - colorFSize / sqrt3);
		hexagonP.lineTo(p5x, p5y);
		// Arc RightBottom
		float crbx = crtx;
		// Bottom corners mirror the top ones across y = size, and the left corners mirror the
		// right ones across x = size.
		float crby = 2 * centerX - crty;
		RectF rtRB = new RectF(crbx - colorFSize, crby - colorFSize, crbx + colorFSize, crby + colorFSize);
		hexagonP.arcTo(rtRB, 0, 60);
		// P7
		hexagonP.lineTo(colorFSize / 2 + centerX, 2 * centerY - p1y);
		// Arc Bottom
		float cmbx = centerX;
		float cmby = 2 * centerX - 2f * colorFSize / sqrt3;
		RectF rtBottom = new RectF(cmbx - colorFSize, cmby - colorFSize, cmbx + colorFSize, cmby + colorFSize);
		hexagonP.arcTo(rtBottom, 60, 60);
		// P9
		float p9x = colorFSize / 2 + centerX - centerX * sqrt3 / 2;
		float p9y = centerY / 2 + centerY + colorFSize / 2 / sqrt3;
		hexagonP.lineTo(p9x, p9y);
		// Arc LeftBottom
		float clbx = 2 * centerX - crbx;
		float clby = crby;
		RectF rtLB = new RectF(clbx - colorFSize, clby - colorFSize, clbx + colorFSize, clby + colorFSize);
		hexagonP.arcTo(rtLB, 120, 60);
		// P11
		float p11x = 2 * centerX - p5x;
		float p11y = 2 * centerY - p5y;
		hexagonP.lineTo(p11x, p11y);
		// Arc LeftTop
		float cltx = clbx;
		float clty = crty;
		RectF rtLT = new RectF(cltx - colorFSize, clty - colorFSize, cltx + colorFSize, clty + colorFSize);
		hexagonP.arcTo(rtLT, 180, 60);
		hexagonP.close();
		
		add1 = new Path();
		// The plus covers the middle third in each direction: with size 90 the horizontal stroke
		// runs from x=60 to x=120 at y=90, and the vertical one from y=60 to y=120 at x=90.
		add1.moveTo(size * 2f / 3, size);
		add1.lineTo(size + size / 3, size);
		add2 = new Path();
		add2.moveTo(size, size * 2f / 3);
		add2.lineTo(size, size + size / 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Pressed takes priority over selected, and selected over normal.
		if (isPressed())
			fillPaint.setColor(pressedMaskColor);
		else if (isSelected())
			fillPaint.setColor(selcetedMaskColor);
		else
			fillPaint.setColor(normalMaskColor);
		canvas.drawPath(hexagonP, fillPaint);

		// The effect and width are set on every draw because the same paint is switched to a solid
		// stroke further down.
		linePaint.setPathEffect(dotEffect);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(3);
		canvas.drawPath(hexagonP, linePaint);
		// Clearing the effect keeps the plus solid; without this the cross would also be dotted.
		linePaint.setPathEffect(null);
		linePaint.setStrokeWidth(5);
		canvas.drawPath(add1, linePaint);
		canvas.drawPath(add2, linePaint);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Repaints when the pressed or selected state changes so the fill colour follows it.
		invalidate();
	}

	/** Set State Colors. */
	public void setStateColors(int lineColor, int pressedColor, int selectedColor, int normalColor, int hintColor) {
		// No paint is rebuilt here; onDraw is the only place these colours are read, so invalidate
		// is enough.
		this.lineColor = lineColor;
		pressedMaskColor = pressedColor;
		selcetedMaskColor = selectedColor;
		normalMaskColor = normalColor;
		this.hintColor = hintColor;

		invalidate();
	}

}
