/*
 * Draws a crosshair centred in the view: four translucent triangular tips pointing inward from the
 * edges, a circle, and two short cross lines. All sizes are fixed at construction from the
 * aim_target_size dimension. The tip paths and the centre are rebuilt in onSizeChanged, so onDraw
 * only paints what is stored.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import net.renretix.fdtodolist.R;

public class CWMapAimTarget extends View {
	// The radius of middle circle (pixels)
	private int markerRadius;
	// The width of the border (pixels)
	private int strokeWidth;
	// The base width of the tips for four direction (pixels)
	private int tipLength;

	// The fill color of tips, (ARGB)
	private int fillColor = 0x33FF0000;

	// The line color of tips, (ARGB)
	private int lineColor = 0xEEFF0000;

	// The circle border color (ARGB)
	private int circleColor = 0x55FF0000;

	// Paints
	private Paint fillPaint, linePaint, circlePaint;

	// Paths for 4 direction
	private Path topPath, bottomPath, leftPath, rightPath;

	// The position of center
	private int centerX, centerY;

	public CWMapAimTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public CWMapAimTarget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CWMapAimTarget(Context context) {
		super(context);
		initPaints();
	}

	private void initPaints() {
		// Every size comes from half the dimension, using integer division. For example, a 56px
		// dimension gives markerRadius 28, strokeWidth 2 (28/14) and tipLength 14.
		int mr = getResources().getDimensionPixelSize(R.dimen.aim_target_size) / 2;
		markerRadius = mr;
		
		strokeWidth = mr/14; 
		tipLength = mr / 2;

		fillPaint = new Paint();
		linePaint = new Paint();
		circlePaint = new Paint();


		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);

		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineColor);
		// The cross lines use a 1-pixel stroke whatever the view's size.
		linePaint.setStrokeWidth(1);
		
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(circleColor);
		circlePaint.setStrokeWidth(strokeWidth);


		topPath = new Path();
		bottomPath = new Path();
		leftPath = new Path();
		rightPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The tips are drawn first, so the circle and cross lines paint over them.
		canvas.drawPath(topPath, fillPaint);
		canvas.drawPath(bottomPath, fillPaint);
		canvas.drawPath(leftPath, fillPaint);
		canvas.drawPath(rightPath, fillPaint);
		
		canvas.drawCircle(centerX, centerY, markerRadius, circlePaint );
		
		// Each cross line reaches half the radius on either side of the centre, so it is one
		// radius long in total.
		canvas.drawLine(centerX - markerRadius/2, centerY, centerX + markerRadius/2, centerY, linePaint);
		canvas.drawLine(centerX, centerY - markerRadius/2, centerX, centerY + markerRadius/2, linePaint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Each tip is a triangle whose tipLength-wide base lies on an edge and whose apex touches
		// the circle. For example, w = h = 100 with markerRadius 28 and tipLength 14 gives the top
		// tip the points (43,0), (50,22) and (57,0).
		topPath.reset();
		topPath.moveTo(w / 2 - tipLength / 2, 0);
		topPath.lineTo(w / 2, h / 2 - markerRadius);
		topPath.lineTo(w / 2 + tipLength / 2, 0);
		topPath.close();

		bottomPath.reset();
		bottomPath.moveTo(w / 2 - tipLength / 2, h);
		bottomPath.lineTo(w / 2, h / 2 + markerRadius);
		bottomPath.lineTo(w / 2 + tipLength / 2, h);
		bottomPath.close();

		leftPath.reset();
		leftPath.moveTo(0, h / 2 - tipLength / 2);
		leftPath.lineTo(w / 2 - markerRadius, h / 2);
		leftPath.lineTo(0, h / 2 + tipLength / 2);
		leftPath.close();

		rightPath.reset();
		rightPath.moveTo(w, h / 2 - tipLength / 2);
		rightPath.lineTo(w / 2 + markerRadius, h / 2);
		rightPath.lineTo(w, h / 2 + tipLength / 2);
		rightPath.close();
		
		centerX = w /2 ;
		centerY = h / 2;

		// Requests a redraw so the new paths and centre are painted.
		invalidate();
	}

}
