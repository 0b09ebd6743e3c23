// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): a location fix. The
// stand-in client never gets one.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
