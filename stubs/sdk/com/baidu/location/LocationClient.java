// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): no location service
// can be reached, so while started each request reports no fix (null) to the listeners, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private boolean started;

	public LocationClient(Context context) {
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
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) listener.onReceiveLocation(null);
			}
		});
	}
}
