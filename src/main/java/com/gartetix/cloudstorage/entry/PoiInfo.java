/*
 * Converts point records from a JSON response into PoiInfo objects and flattens them into
 * key/value pairs or JSON. Parsing passes the text through UnicodeConvert.convert and requires
 * status 0. It copies fixed string properties plus a location array, which Location turns into two
 * doubles. Only getInfo fills map, using the keys of the given ColumnInfo list. toList and
 * toString emit the fixed fields first, then the map entries.
 */
package com.gartetix.cloudstorage.entry;

import com.evvaria.utils.UnicodeConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * geotable中点的信息
 */
public class PoiInfo {
	/**
	 * id : 点的id
	 * title : 点的名称
	 * tags : 点的标签
	 * location : 点经纬度
	 * city : 点所在城市
	 * create_time : 点创建时间
	 * geotable_id : 点对应的geotable的id
	 * address : 地址
	 * province : 省份
	 * district  : 地区
	 * city_id : 城市的id
	 * map : 其他信息
	 */
	public Map<String, String> map = new HashMap<String, String>();
	public String id;
	public String title;
	public String tags;
	public Location location;
	public String city;
	public String create_time;
	public String geotable_id;
	public String address;
	public String province;
	public String district;
	public String city_id;
	
	/**
	 * columns must not be null; each column key is copied into map, with "" where the poi lacks
	 * it. Returns null on a non-zero status or invalid JSON.
	 */
	public static PoiInfo getInfo(String str,List<ColumnInfo> columns) {
		PoiInfo source = null;
		try {
			JSONObject req = new JSONObject(UnicodeConvert.convert(str));
			if(req.getInt("status")==0){
				JSONObject row = new JSONObject(req.get("poi").toString());
				source = new PoiInfo();
				source.title = row.optString("title", "");
				// A missing location becomes "", which Location cannot parse, so both coordinates
				// stay 0.0.
				String s = row.optString("location", "");
				source.location = new Location(s);
				source.city = row.optString("city", "");
				source.create_time = row.optString("create_time", "");
				source.geotable_id = row.optString("geotable_id", "");
				source.address = row.optString("address", "");
				source.tags = row.optString("tags", "");
				source.province = row.optString("province", "");
				source.district = row.optString("district", "");
				source.city_id = row.optString("city_id", "");
				source.id = row.optString("id", "");
				// Example: with columns keyed "price" and "size" and a poi holding only price 12,
				// map becomes {price=12, size=}.
				for(int k=0;k<columns.size();k++){
					ColumnInfo col = columns.get(k);
					source.map.put(col.key, row.optString(col.key,""));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return source;
	}
	
	/**
	 * Builds one PoiInfo per element of pois but leaves each map empty, since no column list is
	 * given; a non-zero status or a JSONException returns null.
	 */
	public static List<PoiInfo> getInfos(String str) {
		PoiInfo source ;
		try {
			JSONObject req = new JSONObject(UnicodeConvert.convert(str));
			List<PoiInfo> sources = new ArrayList<PoiInfo>();
		if(req.getInt("status")==0){
			JSONArray rows = new JSONArray(req.get("pois").toString());
			int i = 0;
			while(i<rows.length()){
				source = new PoiInfo();
				JSONObject row = (JSONObject) rows.get(i++);
				source.title = row.optString("title", "");
				String s = row.optString("location", "");
				source.location = new Location(s);
				source.city = row.optString("city", "");
				source.create_time = row.optString("create_time", "");
				source.geotable_id = row.optString("geotable_id", "");
				source.address = row.optString("address", "");
				source.tags = row.optString("tags", "");
				source.province = row.optString("province", "");
				source.district = row.optString("district", "");
				source.city_id = row.optString("city_id", "");
				source.id = row.optString("id", "");
				sources.add(source);
			}
			return sources;
		}
		return null;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}


	/**
	 * One name/value pair in the flattened form that toList produces.
	 */
	public static class KeyValue {
		public String key;
		public String value;

		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String toString() {
			return "(" + key + "," + value + ")";
		}
		
		/**
		 * Later pairs overwrite earlier ones with the same key, so when given toList output, a map
		 * entry named title replaces the fixed title.
		 */
		public static Map<String, String> toMap(List<KeyValue> list) {
			Map<String, String> map = new HashMap<String, String>();
			for(KeyValue kv : list) {
				map.put(kv.key, kv.value);
			}
			return map;
		}
	}

	/**
	 * Splits location into separate longitude and latitude strings, so 1.5 becomes "1.5", then
	 * appends the map entries in HashMap order, which is unspecified; location must be non-null
	 * here.
	 */
	public List<KeyValue> toList() {
		List<KeyValue> array = new ArrayList<KeyValue>();
		array.add(new KeyValue("title", title));
		array.add(new KeyValue("longitude", String.valueOf(location.longitude)));
		array.add(new KeyValue("latitude", String.valueOf(location.latitude)));
		array.add(new KeyValue("city", city));
		array.add(new KeyValue("create_time", create_time));
		array.add(new KeyValue("geotable_id", geotable_id));
		array.add(new KeyValue("address", address));
		array.add(new KeyValue("tags", tags));
		array.add(new KeyValue("province", province));
		array.add(new KeyValue("district", district));
		array.add(new KeyValue("city_id", city_id));
		array.add(new KeyValue("id", id));
		Iterator<Map.Entry<String, String>> i = map.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry<String, String> e = i.next();
			array.add(new KeyValue(e.getKey(), e.getValue()));
		}
		return array;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			// The Location object itself is stored, so its own toString supplies the array text.
			json.put("location", location);
			json.put("city", city);
			json.put("create_time", create_time);
			json.put("geotable_id", geotable_id);
			json.put("address", address);
			json.put("tags", tags);
			json.put("province", province);
			json.put("district", district);
			json.put("city_id", city_id);
			// Map entries are put after the fixed keys, so a custom column with a fixed field's
			// name, for example city, replaces that field in the JSON.
			Iterator<Map.Entry<String, String>> i = map.entrySet().iterator();
			while(i.hasNext()) {
				Map.Entry<String, String> e = i.next();
				json.put(e.getKey(), e.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
