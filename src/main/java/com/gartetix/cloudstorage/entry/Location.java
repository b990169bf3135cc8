/*
 * Holds a point that is read from and written as a two-element JSON array, longitude first, as in
 * [1.5,2.5].
 */
package com.gartetix.cloudstorage.entry;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 地图中点的位置
 */
public class Location {
	/**
	 * longitude 经度
	 * latitude 纬度
	 */
	public double longitude = 0.0;
	public double latitude = 0.0;
	
	/**
	 * Invalid text, including "", leaves both values at 0.0; a one-element array sets longitude
	 * only.
	 */
	public Location(String str) {
			try {
				JSONArray loc = new JSONArray(str);
				longitude = loc.getDouble(0);
				latitude = loc.getDouble(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	public String toString() {
		JSONArray array = new JSONArray();
		try {
			array.put(longitude);
			array.put(latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}
}
