// Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): the stand-in map needs no
// engine; it keeps the app's context for the geocoder, which hands on to the platform's.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** The app's context, as initialize was given it. */
	public static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context;
	}
}
