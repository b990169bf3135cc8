/*
 * Stand-in for the Baidu cloud search SDK (not served): the nearby search that CloudManager sends as query
 * parameters (location is "lng,lat", radius in metres, sortby e.g. "distance:1", filter e.g. "service_type:1,1").
 */
package com.baidu.mapapi.cloud;

public class NearbySearchInfo {
	public String ak;
	public int geoTableId;
	public String location;
	public int radius;
	public String sortby;
	public String filter;
	public int pageIndex;
	public int pageSize = 10;
}
