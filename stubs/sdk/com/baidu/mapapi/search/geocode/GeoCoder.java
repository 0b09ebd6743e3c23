// Stand-in for the Baidu map SDK's GeoCoder (not served by any registry): it hands each lookup on to the
// Android platform's Geocoder, which does that work, and answers its listener on the main thread with the
// first address found; no address or an error gives a network error result.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Geocoder geocoder = new Geocoder(SDKInitializer.context);
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		lookUp(option.city == null ? option.address : option.address + ", " + option.city, null);
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		lookUp(null, option.location);
	}

	/** Looks a name up, or else a point: from Android 13 through the platform's listener, before on a thread. */
	private void lookUp(final String name, final LatLng point) {
		if (Build.VERSION.SDK_INT >= 33) {
			Geocoder.GeocodeListener answer = new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					answer(found, point);
				}

				@Override
				public void onError(String message) {
					answer(null, point);
				}
			};
			if (point == null) geocoder.getFromLocationName(name, 1, answer);
			else geocoder.getFromLocation(point.latitude, point.longitude, 1, answer);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> found = null;
				try {
					found = point == null ? geocoder.getFromLocationName(name, 1)
							: geocoder.getFromLocation(point.latitude, point.longitude, 1);
				} catch (IOException e) {
					// answered as no address
				}
				answer(found, point);
			}
		}).start();
	}

	private void answer(List<Address> found, final LatLng point) {
		final Address address = found == null || found.isEmpty() ? null : found.get(0);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (point != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point, address));
				} else if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
					listener.onGetGeoCodeResult(new GeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
				} else {
					listener.onGetGeoCodeResult(new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
							new LatLng(address.getLatitude(), address.getLongitude())));
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
