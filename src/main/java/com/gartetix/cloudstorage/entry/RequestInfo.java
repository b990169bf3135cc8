/*
 * Reads single top-level values from a JSON response string and returns a fixed fallback when the
 * key is absent or the text is not a JSON object.
 */
package com.gartetix.cloudstorage.entry;

import com.evvaria.utils.UnicodeConvert;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInfo {
	public static int getStatus(String str) {
			try {
				JSONObject json = new JSONObject(str);
				return json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return -1;
	}

	public static int getID(String str) {
		try {
			JSONObject json = new JSONObject(str);
			return json.optInt("id", -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static int getSize(String str) {
		try {
			JSONObject json = new JSONObject(str);
			return json.optInt("size", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Only this method passes the text through UnicodeConvert.convert first; the others parse it
	 * as given. Its fallback is the string "-1", whereas getSize falls back to 0.
	 */
	public static String getMessage(String str){
		try {
			JSONObject json = new JSONObject(UnicodeConvert.convert(str));
			return json.optString("message","-1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "-1";
	}
}
