package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A NetworkImageView drawn inside the rounded pointy-top hexagon that the space marks outline with
 * net.renretix.fdtodolist.widget.HexagonBadge: the same radius (half the smaller side, from the
 * top left corner) and the same corner arcs, so the picture fills the badge exactly.
 */
public class NetworkImageViewHexagon2 extends NetworkImageView {

	private Path clipPath;

	public NetworkImageViewHexagon2(Context context) {
		super(context);
	}

	public NetworkImageViewHexagon2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageViewHexagon2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageBitmapHexagon(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float r = Math.min(w, h) / 2;
		float a = 0.3f * r;
		// Each corner arc's centre lies 2a/sqrt3 inward from the sharp vertex.
		float d = r - a * 2 / (float) Math.sqrt(3);

		clipPath = new Path();
		for (int i = 0; i < 6; i++) {
			double angle = Math.toRadians(-90 + 60 * i);
			float cx = r + (float) (d * Math.cos(angle));
			float cy = r + (float) (d * Math.sin(angle));
			clipPath.arcTo(new RectF(cx - a, cy - a, cx + a, cy + a), 240 + 60 * i, 60);
		}
		clipPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (clipPath == null) {
			super.onDraw(canvas);
			return;
		}
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
