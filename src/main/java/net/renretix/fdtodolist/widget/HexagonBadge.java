/*
 * Draws a rounded-corner hexagon badge with a solid outline, a fill chosen from pressed, selected
 * or normal state, and an optional small triangle in the bottom-right corner. onSizeChanged builds
 * the hexagon and the triangle from the view's smaller side. setColors and setShowHint store
 * values and redraw. onDraw fills, then strokes, and adds the triangle only when showHint is set
 * and the parent CWSpaceMark reports getWidgetEnable() as true.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class HexagonBadge extends View {
	private int strokeColor = 0x88000000;
	private int strokeWidth = 2;
	private int pressedColor = 0xFFFFFF;
	private int selectedColor = 0xFFFFFF;
	private int normalColor = 0xFFFFFF;
	private int hintColor = 0x33000000;

	private Path path;
	private Path hintPath;

	private Paint strokePaint;
	private Paint fillPaint;

	private boolean showHint = false;

	public HexagonBadge(Context context) {
		super(context);

		initPaints();
	}

	private void initPaints() {
		strokePaint = new Paint();
		// This reads the strokeWidth field, which is why setColors reruns this method after
		// changing it.
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public void setColors(int strokeColor, int strokeWidth, int pressedColor, int selectedColor, int normalColor, int hintColor) {
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.pressedColor = pressedColor;
		this.selectedColor = selectedColor;
		this.normalColor = normalColor;
		this.hintColor = hintColor;

		initPaints();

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

		if (isPressed()) {
			fillPaint.setColor(pressedColor);
		} else if (isSelected()) {
			fillPaint.setColor(selectedColor);
		} else {
			fillPaint.setColor(normalColor);
		}

		canvas.drawPath(path, fillPaint);

		strokePaint.setColor(strokeColor);

		canvas.drawPath(path, strokePaint);

		// The hint reuses fillPaint. Overwriting its color here does not affect the hexagon,
		// because each draw sets the fill color again before filling.
		if (showHint == true && getParent() instanceof CWSpaceMark) {
			CWSpaceMark mark = (CWSpaceMark) getParent();

			if (mark.getWidgetEnable()) {
				fillPaint.setColor(hintColor);

				canvas.drawPath(hintPath, fillPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// r is the truncated half of the smaller side. Each of the six 60° arcs rounds one corner
		// with radius a = 0.3r, centred 2a/√3 inside the vertex.
		float r = Math.min(w, h)/2;

		float a = 0.3f*r;	// 半径
		float sqrt3 = (float) Math.sqrt(3);
		float r32 = sqrt3*r/2;

		path = new Path();

		// 点1，MoveTo
		path.moveTo(r - a/2, a/2/sqrt3);
		// 弧形1
		RectF rect1 = new RectF(r - a, a*2/sqrt3 - a, r + a, a*2/sqrt3 + a);
		path.arcTo(rect1, 240.0f, 60.0f);
		// 点2, LineTo
		path.lineTo(r + r32 - a/2, (r - a/sqrt3)/2);
		// 弧形2
		float x2 = (r - a*2/sqrt3)*sqrt3/2 + r;
		float y2 = r - (r - a*2/sqrt3)/2;
		RectF rect2 = new RectF(x2 - a, y2 - a, x2 + a, y2 + a);
		path.arcTo(rect2, 300.0f, 60.0f);
		// 点3，LineTo
		path.lineTo(r + r32, r/2 - a/sqrt3 + r);
		// 弧形3
		float y3 = 2*r - y2;
		RectF rect3 = new RectF(x2 - a, y3 - a, x2 + a, y3 + a);
		path.arcTo(rect3, 0, 60.0f);
		// 点4，LineTo
		path.lineTo(r + a/2, 2*r - a/2/sqrt3);
		// 弧形4
		RectF rect4 = new RectF(r - a, 2*r - a*2/sqrt3 - a, r + a, 2*r - a*2/sqrt3 + a);
		path.arcTo(rect4, 60.0f, 60.0f);
		// 点5, LineTo
		path.lineTo(r + a/2 - r32, r + r/2 + a/2/sqrt3);
		// 弧形5
		float x5 = 2*r - x2;
		RectF rect5 = new RectF(x5 - a, y3 - a, x5 + a, y3 + a);
		path.arcTo(rect5, 120.0f, 60.0f);
		// 点6, LineTo
		path.lineTo(2*r - (r + r32), 2*r - (r/2 - a/sqrt3 + r));
		// 弧形6
		RectF rect6 = new RectF(x5 - a, y2 - a, x5 + a, y2 + a);
		path.arcTo(rect6, 180.0f, 60.0f);

		path.close();

		// 构建角标
		hintPath = new Path();

		// This is a right triangle with legs r/4 up the right edge and r√2/4 along the bottom. For
		// r = 50 its corners are (100,100), (100,87.5) and (82.3,100).
		hintPath.moveTo(2*r, 2*r);
		hintPath.lineTo(2*r, 2*r - r/4);
		hintPath.lineTo(2*r - (float) (r/4*Math.sqrt(2)), 2*r);

		hintPath.close();
	}

	public void setShowHint(boolean showHint) {
		this.showHint = showHint;

		invalidate();
	}

}
