/*
 * Stand-in for the Baidu cloud search SDK (not served): receives CloudManager's answers on the main looper
 * (error 0 = ok).
 */
package com.baidu.mapapi.cloud;

public interface CloudListener {
	void onGetSearchResult(CloudSearchResult result, int error);

	void onGetDetailSearchResult(DetailSearchResult result, int error);
}
