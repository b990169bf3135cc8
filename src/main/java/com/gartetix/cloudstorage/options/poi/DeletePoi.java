/*
 * Sends a delete request for one record as a POST with ak, id and geotable_id to the url held in a
 * string resource, and hands the reply to a Handler tagged with a request code.
 */
package com.gartetix.cloudstorage.options.poi;

import android.content.Context;
import android.os.Handler;

import com.evvaria.R;
import com.evvaria.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 云存储服务 - POI - 删除POI
 *
 */
public class DeletePoi {

	private static int iUrl = R.string.url_delete_poi;

	/**
	 * Shortest form: reads ak from resources and uses request code 0.
	 */
	public static void delete(String id, String geotable_id, Handler handler, Context ct) {
		delete(id, geotable_id, ct.getResources().getString(R.string.ak), handler, 0, ct);
	}

	public static void delete(String id, String geotable_id, Handler handler, int iRequest, Context ct) {
		delete(id, geotable_id, ct.getResources().getString(R.string.ak), handler, iRequest, ct);
	}

	/**
	 * All overloads end here; the parameters are sent in the order ak, id, geotable_id.
	 */
	public static void delete(String id, String geotable_id, String ak, Handler handler, int iRequest, Context ct) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ak", ak));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("geotable_id", geotable_id));

		HttpUtil.HttpPostRequest(ct.getResources().getString(iUrl), handler, iRequest, params);
	}
}
