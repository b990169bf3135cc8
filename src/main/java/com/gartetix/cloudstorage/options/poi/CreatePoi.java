/*
 * Posts a new POI's form to the create URL from resources. The sending goes through HttpUtil with
 * the caller's handler and request code.
 */
package com.gartetix.cloudstorage.options.poi;

import android.content.Context;
import android.os.Handler;

import com.evvaria.R;
import com.evvaria.utils.HttpUtil;

import java.util.Map;

/**
 * 云存储服务 - POI - 创建POI
 *
 */
public class CreatePoi {

	private static int iUrl = R.string.url_create_poi;

	public static void create(String coord_type, String geotable_id, Map<String, String> fields, Handler handler,
			int iRequest, Context ct) {
		// geotable_id and coord_type win over same-named keys in fields.
		HttpUtil.HttpPostRequest(ct.getResources().getString(iUrl), handler, iRequest,
				PoiManager.form(ct, fields, "geotable_id", geotable_id, "coord_type", coord_type));
	}
}
