// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): a map without tiles that keeps
// its status and overlays. A status change takes effect at once and is reported to the status listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<OverlayOptions> overlays = new ArrayList<>();
	private MapStatus status;
	private OnMapStatusChangeListener statusListener;
	private OnMapLoadedCallback loadedCallback;

	BaiduMap(MapStatus status) {
		this.status = status;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (statusListener != null) statusListener.onMapStatusChangeStart(status);
		status = update.status.over(status);
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** The stand-in map has no location layer to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	/** Called by the map view once it is laid out: a map without tiles has nothing more to load. */
	void loaded() {
		if (loadedCallback != null) loadedCallback.onMapLoaded();
	}
}
