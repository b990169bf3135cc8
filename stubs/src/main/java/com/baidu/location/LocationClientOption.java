/*
 * Stand-in for the Baidu location SDK (not served): the options LocationClient follows. openGps lets the GPS
 * provider count, scanSpan (ms) repeats the fix while started, isNeedAddress adds the Geocoder address; the
 * coordinate type is not applied (positions stay as the device gives them).
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
