// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): it hands on to the
// Android platform, which does that work. While started, each request reports the platform's last known
// location (GPS, else network) to the listeners, on the main thread, with the city where the platform's
// Geocoder gives one; no fix is reported as null.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Context context;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public void requestLocation() {
		if (!started) return;
		Location last = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// without the location permission there is no fix
		}
		if (last == null) {
			report(null);
			return;
		}
		final double latitude = last.getLatitude();
		final double longitude = last.getLongitude();
		// The city comes from the platform's geocoder: from Android 13 through its listener, before on a thread.
		if (Build.VERSION.SDK_INT >= 33) {
			new Geocoder(context).getFromLocation(latitude, longitude, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					report(new BDLocation(latitude, longitude, found.isEmpty() ? null : found.get(0).getLocality()));
				}

				@Override
				public void onError(String message) {
					report(new BDLocation(latitude, longitude, null));
				}
			});
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String city = null;
				try {
					List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
					if (found != null && !found.isEmpty()) city = found.get(0).getLocality();
				} catch (IOException e) {
					// a fix without its city
				}
				report(new BDLocation(latitude, longitude, city));
			}
		}).start();
	}

	private void report(final BDLocation fix) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) for (BDLocationListener listener : listeners) listener.onReceiveLocation(fix);
			}
		});
	}
}
