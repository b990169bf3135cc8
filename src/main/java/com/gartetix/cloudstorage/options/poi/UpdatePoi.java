/*
 * Sends a POI update as an HTTP POST to the URL held in the string resource iUrl, with the form
 * that PoiManager.form builds from the given fields and named values. The reply goes to handler,
 * tagged with iRequest.
 */
package com.gartetix.cloudstorage.options.poi;

import android.content.Context;
import android.os.Handler;

import com.evvaria.R;
import com.evvaria.utils.HttpUtil;

import java.util.Map;

/**
 * 云存储服务 - POI - 更新POI
 *
 */
public class UpdatePoi {

	private static int iUrl = R.string.url_update_poi;

	public static void update(String id, String geotable_id, String coord_type, Map<String, String> fields,
			Handler handler, int iRequest, Context ct) {
		// Nulls for longitude, latitude and address leave the values already in fields in place.
		update(id, geotable_id, coord_type, null, null, null, fields, handler, iRequest, ct);
	}

	/**
	 * longitude, latitude and address replace the fields' values; a null one leaves them as they are.
	 */
	public static void update(String id, String geotable_id, String coord_type, String longitude, String latitude,
			String address, Map<String, String> fields, Handler handler, int iRequest, Context ct) {
		// The URL is read from the Context's resources on every call, so ct must be live.
		HttpUtil.HttpPostRequest(ct.getResources().getString(iUrl), handler, iRequest,
				PoiManager.form(ct, fields, "id", id, "geotable_id", geotable_id, "coord_type", coord_type,
						"longitude", longitude, "latitude", latitude, "address", address));
	}
}
