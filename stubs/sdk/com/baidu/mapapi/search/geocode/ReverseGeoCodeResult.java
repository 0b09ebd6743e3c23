// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not served by any registry): the address of a
// point, from the platform's address for it (none: a network error result).
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	private final LatLng location;
	private String address;
	private AddressComponent addressDetail;

	ReverseGeoCodeResult(LatLng location, Address found) {
		super(found == null ? ERRORNO.NETWORK_ERROR : ERRORNO.NO_ERROR);
		this.location = location;
		if (found == null) return;
		address = found.getAddressLine(0);
		addressDetail = new AddressComponent();
		addressDetail.province = found.getAdminArea();
		addressDetail.city = found.getLocality();
		addressDetail.district = found.getSubLocality();
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** The platform's geocoder names no nearby places. */
	public List<PoiInfo> getPoiList() {
		return null;
	}
}
