/*
 * Queries the POIs of a geotable with a GET whose query string is built by hand.
 */
package com.gartetix.cloudstorage.options.poi;

import android.content.Context;
import android.os.Handler;

import com.evvaria.R;
import com.evvaria.utils.HttpUtil;

/**
 * 云存储服务 - POI - 查询POI列表
 *
 */
public class ListPoi {

	private static int iUrl = R.string.url_list_poi;

	/**
	 * filter: a column condition in the query's own form, e.g. "user_id=42,42" (the values from 42 to 42).
	 */
	public static void list(String geotable_id, Handler handler, int iRequest, Context ct, String filter) {
		// Values are not URL-encoded, so filter must already be valid query text.
		String url = ct.getResources().getString(iUrl) + "?ak=" + ct.getResources().getString(R.string.ak)
				+ "&geotable_id=" + geotable_id + "&" + filter;
		HttpUtil.HttpGetRequest(url, handler, iRequest);
	}
}
