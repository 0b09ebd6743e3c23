// Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): the picture of a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
