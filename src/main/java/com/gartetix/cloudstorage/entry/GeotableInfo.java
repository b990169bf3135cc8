/*
 * Parses geotable entries from a JSON response into GeotableInfo objects and writes them back as
 * JSON. Both parse methods pass the text through UnicodeConvert.convert and act only when the
 * integer "status" is 0. They read one "geotable" object or a "geotables" array and copy six
 * string properties, with "" for any that are missing. Any other status, or a JSONException, ends
 * in null.
 */
package com.gartetix.cloudstorage.entry;

import com.evvaria.utils.UnicodeConvert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表的基本信息
 */
public class GeotableInfo {
	/**
	 * id : 表的id
	 * name : 表的名称
	 * geotype : 表中点的类型
	 * create_time : 表创建时间
	 * modify_time : 表的修改时间
	 * is_published : 表是否已经发布到云图中
	 */
	public String id;
	public String name;
	public String geotype;
	public String create_time;
	public String modify_time;
	public String is_published;
	
	/**
	 * For input such as {"status":0,"geotable":{"id":"7"}} the result has id "7" and every other
	 * field "", while a status of 1 yields null without reading geotable.
	 */
	public static GeotableInfo getInfo(String str){
		GeotableInfo geotable = null;
		try {
			JSONObject row = new JSONObject(UnicodeConvert.convert(str));
			if(row.getInt("status")==0){
				row = new JSONObject(row.get("geotable").toString());
				geotable = new GeotableInfo();
				geotable.id = row.optString("id", "");
				geotable.name = row.optString("name", "");
				geotable.geotype = row.optString("geotype", "");
				geotable.create_time = row.optString("create_time", "");
				geotable.modify_time = row.optString("modify_time", "");
				geotable.is_published = row.optString("is_published", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return geotable;
	}
	
	/**
	 * Returns an empty list when status is 0 and geotables is an empty array; a missing geotables
	 * key throws inside the try and so also leads to null.
	 */
	public static List<GeotableInfo> getInfos(String str) {
		GeotableInfo geotable;
		try {
			JSONObject req = new JSONObject(UnicodeConvert.convert(str));
			List<GeotableInfo> geotables = new ArrayList<GeotableInfo>();
		if(req.getInt("status")==0){
			JSONArray rows = new JSONArray(req.get("geotables").toString());
			int i = 0;
			while(i<rows.length()){
				geotable = new GeotableInfo();
				JSONObject row = (JSONObject) rows.get(i++);
				geotable.id = row.optString("id", "");
				geotable.name = row.optString("name", "");
				geotable.geotype = row.optString("geotype", "");
				geotable.create_time = row.optString("create_time", "");
				geotable.modify_time = row.optString("modify_time", "");
				geotable.is_published = row.optString("is_published", "");
				geotables.add(geotable);
			}
			return geotables;
		}
		return null;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Null fields are left out of the output, because JSONObject.put removes a key when given a
	 * null value.
	 */
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("name", name);
			json.put("geotype", geotype);
			json.put("create_time", create_time);
			json.put("modify_time", modify_time);
			json.put("is_published", is_published);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString() ;
	}
}
