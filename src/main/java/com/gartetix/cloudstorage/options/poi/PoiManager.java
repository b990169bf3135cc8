/*
 * Two static helpers: one reads a custom column off a searched POI, and the other builds the
 * name/value form that CreatePoi posts.
 */
package com.gartetix.cloudstorage.options.poi;

import android.content.Context;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.evvaria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 云存储服务 - POI - 自定义列的读取, 创建/更新的表单
 *
 */
public class PoiManager {

	/**
	 * The value of a custom column of a searched POI as text, "" when the POI has none.
	 */
	public static String getCloudPoiInfo(String key, CloudPoiInfo info) {
		Object value = info.extras == null ? null : info.extras.get(key);
		// Non-string values come back through toString, so an Integer 42 gives "42".
		return value == null ? "" : value.toString();
	}

	/**
	 * The form of a create or update: the app's ak unless fields hold one, the fields, then the given
	 * key/value pairs; null values are left out.
	 */
	static List<NameValuePair> form(Context ct, Map<String, String> fields, String... keyValues) {
		Map<String, String> all = new HashMap<String, String>();
		all.put("ak", ct.getResources().getString(R.string.ak));
		all.putAll(fields);
		// keyValues must come in pairs. Each step overrides the one before it: first the app's ak,
		// then fields, then these pairs.
		for (int i = 0; i < keyValues.length; i += 2) {
			// A null pair value is skipped, not removed: if fields hold coord_type 3 and the pair
			// gives a null coord_type, 3 stays.
			if (keyValues[i + 1] != null) {
				all.put(keyValues[i], keyValues[i + 1]);
			}
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The parameter order follows HashMap iteration, not insertion order.
		for (Map.Entry<String, String> e : all.entrySet()) {
			if (e.getValue() != null) {
				params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		return params;
	}
}
