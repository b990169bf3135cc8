/*
 * Stand-in for the Baidu cloud search SDK (not served): one POI of a search answer; the geotable's own
 * (custom) columns are in extras, keyed by column name.
 */
package com.baidu.mapapi.cloud;

import java.util.Map;

public class CloudPoiInfo {
	public int uid;
	public String title;
	public String address;
	public String district;
	public double longitude;
	public double latitude;
	public int distance;
	public Map<String, Object> extras;
}
