/*
 * Stand-in for the Baidu location SDK (not served): one position fix as LocationClient reports it, made from
 * what Android's LocationManager knows (coordinates as the device gives them, no bd09 shift; the address is
 * Android's Geocoder line, null when none is known).
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
