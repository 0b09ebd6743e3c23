// Stand-in for the Baidu map SDK's MapStatus (not served by any registry): where the map is centred (its
// target, shown at the screen point targetScreen) and how far it is zoomed. Unset parts are null.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final LatLng target;
	final Float zoom;
	final Point targetScreen;

	MapStatus(LatLng target, Float zoom, Point targetScreen) {
		this.target = target;
		this.zoom = zoom;
		this.targetScreen = targetScreen;
	}

	/** This status with its unset parts taken from base. */
	MapStatus over(MapStatus base) {
		return new MapStatus(target != null ? target : base.target, zoom != null ? zoom : base.zoom,
				targetScreen != null ? targetScreen : base.targetScreen);
	}

	public static class Builder {
		private LatLng target;
		private Float zoom;
		private Point targetScreen;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder targetScreen(Point targetScreen) {
			this.targetScreen = targetScreen;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom, targetScreen);
		}
	}
}
