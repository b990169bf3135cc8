/*
 * Turns a JSON response string into ColumnInfo objects and back into JSON. Both parse methods pass
 * the text through UnicodeConvert.convert and read an integer "status". Only when that status is 0
 * do they read a single "column" object or a "columns" array, copying twelve string properties
 * into the public fields, with "" for any that are missing. Parse failures are printed and end in
 * null, so callers must check for null. toString writes the same twelve keys back as a JSON
 * object.
 */
package com.gartetix.cloudstorage.entry;

import com.evvaria.utils.UnicodeConvert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列字段的基本信息
 *配置列，索引
 */
public class ColumnInfo {
	/**
	 * key : 字段名
	 type : 字符类型
	 geotable_id : 列所输入的的表
	 name : 字段的别名
	 is_sortfilter_field : 是否是检索字段
	 sortfilter_id : 检索列索引的id
	 is_search_field : 是否是全文检索字段
	 is_index_field : 是否需要索引该字段
	 is_unique_fiels : 是否是唯一字段
	 create_teim : 字段创建时间
	 modify_time : 字段的修改时间
	 id : 字段在该表下的id
	 */
	public String key; 
	public String type;
	public String geotable_id;
	public String name;
	public String is_sortfilter_field;
	public String sortfilter_id;
	public String is_search_field;
	public String is_index_field;
	public String is_unique_fiels;
	public String create_teim;
	public String modify_time;
	public String id;
	
	/**
	 * Returns null for a non-zero status. A missing status or column, or a column that is not an
	 * object, makes getInt, get or the JSONObject constructor throw JSONException, which is
	 * caught, so null comes back then too.
	 */
	public static ColumnInfo getInfo(String str) {
		ColumnInfo column = null;
		try {
			JSONObject row = new JSONObject(UnicodeConvert.convert(str));
			if(row.getInt("status")==0){
				row = new JSONObject(row.get("column").toString());
				column = new ColumnInfo();
				column.key = row.optString("key", "");
				column.type = row.optString("type", "");
				column.geotable_id = row.optString("geotable_id", "");
				column.name = row.optString("name", "");
				column.is_sortfilter_field = row.optString("is_sortfilter_field", "");
				column.sortfilter_id = row.optString("sortfilter_id", "");
				column.is_search_field = row.optString("is_search_field", "");
				column.is_index_field = row.optString("is_index_field", "");
				column.is_unique_fiels = row.optString("is_unique_fiels", "");
				column.create_teim = row.optString("create_teim", "");
				column.modify_time = row.optString("modify_time", "");
				column.id = row.optString("id", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return column;
	}
	
	/**
	 * Unlike getInfo, a zero status with an empty columns array gives an empty list rather than
	 * null, while a non-zero status or any JSONException gives null.
	 */
	public static List<ColumnInfo> getInfos(String str) {
		ColumnInfo column;
		try {
			JSONObject req = new JSONObject(UnicodeConvert.convert(str));
			List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		if(req.getInt("status")==0){
			JSONArray rows = new JSONArray(req.get("columns").toString());
			int i = 0;
			while(i<rows.length()){
				column = new ColumnInfo();
				// An element that is not a JSON object makes this cast throw ClassCastException,
				// which the JSONException handler does not catch.
				JSONObject row = (JSONObject) rows.get(i++);
				column.key = row.optString("key", "");
				column.type = row.optString("type", "");
				column.geotable_id = row.optString("geotable_id", "");
				column.name = row.optString("name", "");
				column.is_sortfilter_field = row.optString("is_sortfilter_field", "");
				column.sortfilter_id = row.optString("sortfilter_id", "");
				column.is_search_field = row.optString("is_search_field", "");
				column.is_index_field = row.optString("is_index_field", "");
				column.is_unique_fiels = row.optString("is_unique_fiels", "");
				column.create_teim = row.optString("create_teim", "");
				column.modify_time = row.optString("modify_time", "");
				column.id = row.optString("id", "");
				columns.add(column);
			}
		}else{
			columns=null;
		}
		return columns;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fields that are still null are left out, because JSONObject.put removes a key when given a
	 * null value; a fresh ColumnInfo therefore prints as {}.
	 */
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("key", key);
			json.put("type", type);
			json.put("geotable_id", geotable_id);
			json.put("name", name);
			json.put("is_sortfilter_field", is_sortfilter_field);
			json.put("sortfilter_id", sortfilter_id);
			json.put("is_search_field", is_search_field);
			json.put("is_index_field", is_index_field);
			json.put("is_unique_fiels", is_unique_fiels);
			json.put("create_teim", create_teim);
			json.put("modify_time", modify_time);
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
