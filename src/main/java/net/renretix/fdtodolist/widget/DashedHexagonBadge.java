/*
 * Draws a rounded-corner hexagon badge whose fill follows the view's pressed or selected state,
 * with a dashed border and a solid plus sign inside. onSizeChanged builds all three paths from the
 * view's smaller side. setColors and drawableStateChanged only store colors or request a redraw.
 * onDraw fills first and then strokes. The border and the plus share one dashPaint, so onDraw
 * switches its effect and width between them.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.view.View;

public class DashedHexagonBadge extends View {
	private int dashColor = 0x88000000;
	/**
	 * The alpha byte of 0xFFFFFF is zero, so the default fills stay fully transparent until
	 * setColors is called.
	 */
	private int pressedColor = 0xFFFFFF;
	private int selectedColor = 0xFFFFFF;
	private int normalColor = 0xFFFFFF;

	private Path outline;
	private Path topDashPath;
	private Path sidePath;

	private Paint dashPaint;
	private Paint fillPaint;

	private PathEffect dashEffect;

	public DashedHexagonBadge(Context context) {
		super(context);

		initPaints();
	}

	private void initPaints() {
		dashPaint = new Paint();

		dashPaint.setAntiAlias(true);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeCap(Paint.Cap.ROUND);

		// Dashes are 6px long with 12px gaps, and the pattern starts 1px in.
		dashEffect = new DashPathEffect(new float[] {6, 12}, 1);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public void setColors(int dashColor, int pressedColor, int selectedColor, int normalColor, int hintColor) {
		this.dashColor = dashColor;
		this.pressedColor = pressedColor;
		this.selectedColor = selectedColor;
		this.normalColor = normalColor;

		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Pressed takes priority over selected, so a view that is both gets pressedColor.
		if (isPressed()) {
			fillPaint.setColor(pressedColor);
		} else if (isSelected()) {
			fillPaint.setColor(selectedColor);
		} else {
			fillPaint.setColor(normalColor);
		}

		canvas.drawPath(outline, fillPaint);

		dashPaint.setPathEffect(dashEffect);
		dashPaint.setColor(dashColor);
		dashPaint.setStrokeWidth(3);

		canvas.drawPath(outline, dashPaint);

		// Removing the effect makes the plus solid; because it is removed here, the border stroke
		// above must reattach it on every draw.
		dashPaint.setPathEffect(null);
		dashPaint.setStrokeWidth(5);

		canvas.drawPath(topDashPath, dashPaint);
		canvas.drawPath(sidePath, dashPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Both sizes are ints, so the halving truncates: a 101x120 view gives r = 50. The hexagon
		// is pointy-top and fits inside a 2r square.
		float r = Math.min(w, h)/2;

		// Each corner circle sits 2a/√3 inward from its vertex, so it touches both adjacent edges,
		// and each arc sweeps that corner's 60° exterior angle. For r = 50, a = 15 and the top
		// centre is (50, 17.32); that circle's 240° point, (42.5, 4.33), is the moveTo start.
		float a = 0.3f*r;	// 半径
		float sqrt3 = (float) Math.sqrt(3);
		float r32 = sqrt3*r/2;

		outline = new Path();

		// 点1，MoveTo
		outline.moveTo(r - a/2, a/2/sqrt3);
		// 弧形1
		RectF rect1 = new RectF(r - a, a*2/sqrt3 - a, r + a, a*2/sqrt3 + a);
		outline.arcTo(rect1, 240.0f, 60.0f);
		// 点2, LineTo
		outline.lineTo(r + r32 - a/2, (r - a/sqrt3)/2);
		// 弧形2
		float x2 = (r - a*2/sqrt3)*sqrt3/2 + r;
		float y2 = r - (r - a*2/sqrt3)/2;
		RectF rect2 = new RectF(x2 - a, y2 - a, x2 + a, y2 + a);
		outline.arcTo(rect2, 300.0f, 60.0f);
		// 点3，LineTo
		outline.lineTo(r + r32, r/2 - a/sqrt3 + r);
		// 弧形3
		float y3 = 2*r - y2;
		RectF rect3 = new RectF(x2 - a, y3 - a, x2 + a, y3 + a);
		outline.arcTo(rect3, 0, 60.0f);
		// 点4，LineTo
		outline.lineTo(r + a/2, 2*r - a/2/sqrt3);
		// 弧形4
		RectF rect4 = new RectF(r - a, 2*r - a*2/sqrt3 - a, r + a, 2*r - a*2/sqrt3 + a);
		outline.arcTo(rect4, 60.0f, 60.0f);
		// 点5, LineTo
		outline.lineTo(r + a/2 - r32, r + r/2 + a/2/sqrt3);
		// 弧形5
		float x5 = 2*r - x2;
		RectF rect5 = new RectF(x5 - a, y3 - a, x5 + a, y3 + a);
		outline.arcTo(rect5, 120.0f, 60.0f);
		// 点6, LineTo
		outline.lineTo(2*r - (r + r32), 2*r - (r/2 - a/sqrt3 + r));
		// 弧形6
		RectF rect6 = new RectF(x5 - a, y2 - a, x5 + a, y2 + a);
		outline.arcTo(rect6, 180.0f, 60.0f);

		outline.close();

		// 构建加号的横线
		topDashPath = new Path();

		// The plus arms span 2r/3 to 4r/3 through the centre, for example 33.3 to 66.7 when r =
		// 50.
		topDashPath.moveTo(2*r/3, r);
		topDashPath.lineTo(r + r/3, r);

		// 构建加号的竖线
		sidePath = new Path();

		sidePath.moveTo(r, 2*r/3);
		sidePath.lineTo(r, r + r/3);

	}

}
