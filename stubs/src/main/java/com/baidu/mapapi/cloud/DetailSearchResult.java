/*
 * Stand-in for the Baidu cloud search SDK (not served): the answer type of a detail search (the stand-in
 * CloudManager runs none; the listener interface names it).
 */
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
	public CloudPoiInfo poiInfo;
}
