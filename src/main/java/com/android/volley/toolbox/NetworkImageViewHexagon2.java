package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A NetworkImageViewRound drawn inside the rounded pointy-top hexagon that the space marks outline
 * with net.renretix.fdtodolist.widget.HexagonBadge instead of the circle: the same radius (half the
 * smaller side, from the top left corner) and the same corner arcs, so the picture fills the badge
 * exactly.
 */
public class NetworkImageViewHexagon2 extends NetworkImageViewRound {

	public NetworkImageViewHexagon2(Context context) {
		super(context);
	}

	public void setImageBitmapHexagon(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	Path clipPath(int w, int h) {
		float r = Math.min(w, h) / 2;
		float a = 0.3f * r;
		// Each corner arc's centre lies 2a/sqrt3 inward from the sharp vertex.
		float d = r - a * 2 / (float) Math.sqrt(3);

		Path clipPath = new Path();
		for (int i = 0; i < 6; i++) {
			double angle = Math.toRadians(-90 + 60 * i);
			float cx = r + (float) (d * Math.cos(angle));
			float cy = r + (float) (d * Math.sin(angle));
			clipPath.arcTo(new RectF(cx - a, cy - a, cx + a, cy + a), 240 + 60 * i, 60);
		}
		clipPath.close();
		return clipPath;
	}
}
