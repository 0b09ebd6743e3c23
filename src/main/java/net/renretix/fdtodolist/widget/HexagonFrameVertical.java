/*
 * Draws a pointy-top hexagon with rounded corners, filled with a mask colour chosen from the
 * view's pressed or selected state and outlined with a stroke, plus an optional small triangle
 * hint in the bottom-right corner. onSizeChanged builds both paths from the shorter side of the
 * view, and onDraw only paints them, so the paths must exist before the first draw.
 * drawableStateChanged, setAttrs and setShowHint each call invalidate so that state and colour
 * changes are repainted.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HexagonFrameVertical extends View {

	private Path hexagonP, hintP;
	private Paint linePaint, fillPaint;
	/**
	 * Colours are ARGB ints; the three mask colours default to alpha 0x00, so the fill is
	 * invisible until setAttrs supplies colours with some alpha.
	 */
	private int lineColor = 0x88000000;// 88 00 00 00
	/**
	 * Stroke width in pixels; it reaches linePaint only inside init, which is why setAttrs calls
	 * init again after changing it.
	 */
	private int lineWidth = 2;// int pix
	private int pressedMaskColor = 0x00FFFFFF;// 00 FF FF FF
	private int selcetedMaskColor = 0x00FFFFFF;
	private int normalMaskColor = 0x00FFFFFF;
	private int hintColor = 0x33000000;// 33 00 00 00
	private boolean showHint = false;

	public HexagonFrameVertical(Context context) {
		super(context);
		init();
	}

	public HexagonFrameVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HexagonFrameVertical(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Creates fresh paints on each call; no colour is set here because onDraw assigns one before
	 * every draw.
	 */
	private void init() {
		linePaint = new Paint();
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.STROKE);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Math.min(w, h) / 2 is integer division done before the float conversion, so odd sides
		// lose half a pixel: w=101, h=120 gives size 50. The hexagon fits a square of side 2*size
		// at the top-left, centred on (size, size).
		float size = Math.min(w, h) / 2;

		float centerX = size;
		float centerY = size;
		// Corner radius is 30% of size: size 100 gives every corner arc a radius of 30.
		float colorFRatio = 0.3f;
		float colorFSize = colorFRatio * centerX;
		float sqrt3 = (float) Math.sqrt(3d);

		hexagonP = new Path();
		// P1
		float p1y = colorFSize / 2 / sqrt3;
		// The path starts on the left end of the top corner; with size 100 that is (85, 8.66),
		// where the top arc of radius 30 centred on (100, 34.64) meets the upper-left side.
		hexagonP.moveTo(centerX - colorFSize / 2, p1y);
		// Arc Top
		float cmtx = centerX;
		float cmty = 2 * colorFSize / sqrt3;
		RectF rtTop = new RectF(cmtx - colorFSize, cmty - colorFSize, cmtx + colorFSize, cmty + colorFSize);
		// Each arcTo sweeps 60 degrees of a corner circle, with angles measured clockwise from the
		// positive x axis. The start angles 240, 300, 0, 60, 120 and 180 walk the six corners
		// clockwise, and each lineTo between them draws one straight side.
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
		// right ones across x = size, which keeps the outline symmetric.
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
		// close() joins the end of the last arc back to the start point, which draws the
		// upper-left side.
		hexagonP.close();

		hintP = new Path();
		// Right-angled triangle in the bottom-right corner of the square: with size 100 it runs
		// from (200, 200) up to (200, 175) and left to about (164.6, 200).
		hintP.moveTo(2 * size, 2 * size);
		hintP.lineTo(2 * size, 2 * size - size / 4);
		hintP.lineTo(2 * size - (float) (size / 4 * Math.sqrt(2)), 2 * size);
		hintP.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Pressed takes priority over selected, and selected over normal, when choosing the fill.
		if (isPressed())
			fillPaint.setColor(pressedMaskColor);
		else if (isSelected())
			fillPaint.setColor(selcetedMaskColor);
		else
			fillPaint.setColor(normalMaskColor);
		canvas.drawPath(hexagonP, fillPaint);

		linePaint.setColor(lineColor);
		// The outline is drawn after the fill so the stroke stays on top of it.
		canvas.drawPath(hexagonP, linePaint);

		// The hint appears only after setShowHint(true) and only when the parent is a CWSpaceMark
		// whose getWidgetEnable() returns true; with any other parent it is never drawn.
		if (showHint) {
			if (getParent() instanceof CWSpaceMark) {
				CWSpaceMark parent = (CWSpaceMark) getParent();
				if (parent.getWidgetEnable()) {
					fillPaint.setColor(hintColor);
					canvas.drawPath(hintP, fillPaint);
				}
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Repaints on every drawable state change so the mask colour follows pressed and selected
		// changes.
		invalidate();
	}

	/** Set Attributies of frame and mask. */
	public void setAttrs(int lineColor, int lineWidth, int pressedColor, int selectedColor, int normalColor,
			int hintColor) {
		// The new colours are read at the next draw. The paths are not rebuilt because the
		// geometry does not depend on any of these values.
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
		pressedMaskColor = pressedColor;
		selcetedMaskColor = selectedColor;
		normalMaskColor = normalColor;
		this.hintColor = hintColor;
		// init paints.
		init();

		invalidate();
	}

	public void setShowHint(boolean showhint) {
		this.showHint = showhint;
		invalidate();
	}

}
