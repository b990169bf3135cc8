/*
 * Stand-in for the Baidu cloud search SDK (not served): one page of a nearby search, the POIs as the search
 * server listed them.
 */
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {
	public List<CloudPoiInfo> poiList;
}
