package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A NetworkImageView drawn inside the circle that fills the smaller side of the view, so avatars
 * loaded from the network, set as a bitmap or shown as the default image all come out round.
 */
public class NetworkImageViewRound extends NetworkImageView {

	private Path clipPath;

	public NetworkImageViewRound(Context context) {
		super(context);
	}

	public NetworkImageViewRound(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageViewRound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageBitmapRound(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath = clipPath(w, h);
	}

	/** The outline the picture is drawn inside; NetworkImageViewHexagon2 gives its own. */
	Path clipPath(int w, int h) {
		Path path = new Path();
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		return path;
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
