/*
 * Draws a flat-topped hexagon outline over a fill that depends on the view's state, plus an
 * optional small triangle in the bottom-right corner. Both paths are rebuilt in onSizeChanged from
 * the smaller side of the view. onDraw picks the fill color from the pressed, selected or normal
 * state, and drawableStateChanged forces a redraw whenever that state changes.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 六边形镜框
 */
public class HexagonFrame extends View {
	private int lineColor = 0x88000000; // 线条颜色
	private int pressedMaskColor = 0xffffff; // 按下时填充颜色
	private int selcetedMaskColor = 0xffffff; // 选中时填充颜色
	private int normalMaskColor = 0xffffff; // 普通时填充颜色
	private int hintColor = 0x33000000; // 提示底色

	private Paint linePaint;
	private Paint fillPaint;
	private Path hexagonP;
	private Path hintP;

	/** 是否显示右下角的提示三角 */
	private boolean showHint = false;

	public HexagonFrame(Context context) {
		super(context);
		init();
	}

	public HexagonFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HexagonFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		hexagonP = new Path();
		// 六边形外接圆半径
		float size = Math.min(w, h) / 2;
		// size comes from integer division, so w=101, h=120 gives 50. The vertices then sit at
		// radius 50 around (50, 50), with the top edge at y≈6.7, the bottom edge at ≈93.3, and x
		// running from 0 to 100.
		hexagonP.moveTo(size / 2, size - (float) (size / 2 * Math.sqrt(3))); // 左上角
		hexagonP.lineTo(size * 3 / 2, size - (float) (size / 2 * Math.sqrt(3))); // 右上角
		hexagonP.lineTo(size * 2, size); // 右侧点
		hexagonP.lineTo(size * 3 / 2, size + (float) (size / 2 * Math.sqrt(3))); // 右下角
		hexagonP.lineTo(size / 2, size + (float) (size / 2 * Math.sqrt(3))); // 左下角
		hexagonP.lineTo(0, size); // 左侧点
		hexagonP.close();

		hintP = new Path();
		hintP.moveTo(size * 2, size * 2);
		// Triangle points for size 50 are (100, 100), (85, 100) and (100, ≈79.5); the last y is
		// the average of 2s-0.3s and 2s-0.3s·√3.
		float delt = 0.6f;
		hintP.lineTo(size * 2 - 0.5f * delt * size, size * 2);
		hintP.lineTo(size * 2, (size * 2 - 0.5f * delt * size + (size * 2 - (float) (0.5 * delt * size * Math.sqrt(3)))) * 0.5f);
		hintP.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 根据状态绘制填充
		if (isPressed()) {
			fillPaint.setColor(pressedMaskColor);
		} else if (isSelected()) {
			fillPaint.setColor(selcetedMaskColor);
		} else {
			fillPaint.setColor(normalMaskColor);
		}
		// Pressed takes precedence over selected, which takes precedence over normal, when
		// choosing the fill above.
		canvas.drawPath(hexagonP, fillPaint);

		// 绘制轮廓线
		linePaint.setColor(lineColor);
		canvas.drawPath(hexagonP, linePaint);

		// 父控件可用时绘制提示三角
		if (showHint && (getParent() instanceof CWSpaceMark)) {
			// The triangle appears only when showHint is set and the parent is a CWSpaceMark that
			// reports its widget as enabled.
			CWSpaceMark parent = ((CWSpaceMark) getParent());
			if (parent.getWidgetEnable()) {
				fillPaint.setColor(hintColor);
				canvas.drawPath(hintP, fillPaint);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Repaints on press and selection changes, since onDraw reads those states directly.
		invalidate();
	}

	/**
	 * 设定颜色
	 * 
	 * @param hintColor
	 *            提示底色
	 */
	public void setStateColors(int lineColor, int pressedColor, int selectedColor, int normalColor, int hintColor) {
		this.lineColor = lineColor;
		pressedMaskColor = pressedColor;
		selcetedMaskColor = selectedColor;
		normalMaskColor = normalColor;
		this.hintColor = hintColor;

		// Redraws at once so new colors show without waiting for a state change.
		invalidate();
	}

	/** 设置是否显示右下角的提示三角 */
	public void setShowHint(boolean showhint) {
		this.showHint = showhint;
		invalidate();
	}

}
