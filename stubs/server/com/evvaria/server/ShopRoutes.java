/*
 * Backend replacement (see Server), the shops area: the shop's main picture (upload 22), opening a
 * shop (23), its album (24, upload 25, delete 26); and the stand-in of Baidu's LBS cloud: geotables
 * of POIs (/geodata/v3/poi/create|update|list|delete|detail, /geodata/v3/column/list) and the
 * nearby search (/geosearch/v3/nearby), which filters by radius and columns and sorts by distance.
 * Only the geotables the seed declares columns for exist.
 */
package com.evvaria.server;

import static com.evvaria.server.Store.D;
import static com.evvaria.server.Store.I;
import static com.evvaria.server.Store.S;
import static com.evvaria.server.Store.row;

import com.evvaria.server.Server.Req;
import com.evvaria.server.Server.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class ShopRoutes {
	private static final Store st = Server.store;
	private static final String FIXED = "title|address|tags|city|province|district";

	private static List<JsonObject> columns(String geotable) {
		return st.all("columns").stream().filter(c -> S(c, "geotable_id").equals(geotable)).collect(Collectors.toList());
	}

	private static JsonObject status(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		return o;
	}

	/** A success reply: status 0 and the given pairs. */
	private static JsonObject ok(Object... kv) {
		JsonObject o = row(kv);
		o.addProperty("status", 0);
		o.addProperty("message", "成功");
		return o;
	}

	/** The route, for a request naming a geotable that exists. */
	private static Route table(Route route) {
		// Only the geotable is checked before the route runs, and no route here reads the ak
		// parameter, whereas Baidu's LBS cloud answers a request that lacks a valid ak with an
		// error status instead of serving it.
		return r -> columns(r.s("geotable_id")).isEmpty() ? status(2, "geotable_id不存在") : route.handle(r);
	}

	private static JsonObject find(Req r) {
		JsonObject p = st.get("pois", r.i("id"));
		return p != null && S(p, "geotable_id").equals(r.s("geotable_id")) ? p : null;
	}

	/** Copies the fields the request carries into the POI: fixed ones, the position and the table's columns. */
	private static JsonObject set(JsonObject poi, Req r) {
		for (Map.Entry<String, String> e : r.p.entrySet()) if (e.getKey().matches(FIXED)) poi.addProperty(e.getKey(), e.getValue());
		if (r.has("coord_type")) poi.addProperty("coord_type", r.i("coord_type"));
		if (r.has("longitude")) poi.getAsJsonArray("location").set(0, new JsonPrimitive(r.d("longitude")));
		if (r.has("latitude")) poi.getAsJsonArray("location").set(1, new JsonPrimitive(r.d("latitude")));
		for (JsonObject c : columns(S(poi, "geotable_id"))) {
			String k = S(c, "key");
			if (!r.has(k)) continue;
			if (I(c, "type") == 1 && r.s(k).trim().matches("-?\\d+")) poi.addProperty(k, Long.parseLong(r.s(k).trim()));
			else if (I(c, "type") == 2 && r.s(k).trim().matches("-?[\\d.]+")) poi.addProperty(k, r.d(k));
			else poi.addProperty(k, r.s(k));
		}
		return poi;
	}

	/** Whether the POI's column lies in "min,max" (numbers) or equals the value (text). */
	private static boolean matches(JsonObject poi, String key, String range) {
		JsonElement v = poi.get(key);
		if (v == null || !v.isJsonPrimitive()) return false;
		String[] mm = range.split(",");
		if (!v.getAsJsonPrimitive().isNumber()) return v.getAsString().equals(range);
		try {
			double x = v.getAsDouble();
			return x >= Double.parseDouble(mm[0]) && (mm.length < 2 || x <= Double.parseDouble(mm[1]));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Great-circle distance in metres (haversine). */
	static int distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static <T> List<T> page(Req r, List<T> all) {
		int size = r.i("page_size", 10), from = Math.min(all.size(), r.i("page_index", 0) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	static void init(Map<String, Route> m) {
		m.put("upload22", r -> {
			if (r.i("shopID") <= 0) return 0;
			Server.save("shopmain/shop_main_" + r.i("shopID") + ".JPEG", r.file);
			return 1;
		});
		m.put("main23", r -> {
			st.remove("shops", r.i("shop_id"));
			st.add("shops", row("id", r.i("shop_id"), "userID", r.i("user_id"), "createTime", Store.now()));
			return 1;
		});
		m.put("main24", r -> {
			JsonObject o = new JsonObject();
			o.add("imageList", Store.array(ProductRoutes.images(3, "shopID", r.i("shopID"))));
			return o;
		});
		m.put("upload25", r -> r.i("shopID") <= 0 ? 0 : I(ProductRoutes.saveImage(r, 3, "shopID", r.i("shopID"), "shop/"), "id"));
		m.put("main26", r -> ProductRoutes.dropImage(r.i("imageID")));

		m.put("/geodata/v3/column/list", table(r -> {
			List<JsonObject> cols = columns(r.s("geotable_id"));
			return ok("size", cols.size(), "total", cols.size(), "columns", cols);
		}));
		m.put("/geodata/v3/poi/create", table(r -> {
			JsonObject p = row("geotable_id", r.s("geotable_id"), "title", "", "address", "", "tags", "", "city", "", "province", "",
					"district", "", "coord_type", 3, "create_time", Store.now(), "location", new double[] { 0, 0 });
			return ok("id", I(st.add("pois", set(p, r)), "id"));
		}));
		m.put("/geodata/v3/poi/update", r -> {
			JsonObject p = find(r);
			return p == null ? status(21, "poi不存在") : ok("id", I(set(p, r), "id"));
		});
		m.put("/geodata/v3/poi/delete", r -> {
			JsonObject p = find(r);
			return p == null || !st.remove("pois", I(p, "id")) ? status(21, "poi不存在") : ok("id", I(p, "id"));
		});
		m.put("/geodata/v3/poi/detail", r -> {
			JsonObject p = find(r);
			return p == null ? status(21, "poi不存在") : ok("poi", p);
		});
		m.put("/geodata/v3/poi/list", table(r -> {
			String table = r.s("geotable_id");
			List<JsonObject> cols = columns(table);
			List<JsonObject> all = st.all("pois").stream().filter(p -> S(p, "geotable_id").equals(table))
					.filter(p -> S(p, "title").contains(r.s("title")) && S(p, "tags").contains(r.s("tags")))
					.filter(p -> cols.stream().allMatch(c -> !r.has(S(c, "key")) || matches(p, S(c, "key"), r.s(S(c, "key")))))
					.collect(Collectors.toList());
			List<JsonObject> pois = page(r, all);
			return ok("size", pois.size(), "total", all.size(), "pois", pois);
		}));
		m.put("/geosearch/v3/nearby", table(r -> {
			String table = r.s("geotable_id");
			String[] at = r.s("location").split(",");
			if (at.length < 2) return status(2, "location参数错误");
			double lng = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
			int radius = r.i("radius", 1000);
			List<JsonObject> found = st.all("pois").stream().filter(p -> S(p, "geotable_id").equals(table)).map(p -> {
				JsonObject o = p.deepCopy();
				o.remove("id");
				o.addProperty("uid", I(p, "id"));
				JsonArray loc = p.getAsJsonArray("location");
				o.addProperty("distance", distance(lng, lat, loc.get(0).getAsDouble(), loc.get(1).getAsDouble()));
				return o;
			}).filter(o -> I(o, "distance") <= radius).filter(o -> {
				for (String f : r.s("filter").split("\\|")) {
					int colon = f.indexOf(':');
					if (colon > 0 && !matches(o, f.substring(0, colon), f.substring(colon + 1))) return false;
				}
				return true;
			}).collect(Collectors.toList());
			String[] sort = r.s("sortby").split(":");
			String key = sort[0].isEmpty() ? "distance" : sort[0];
			Comparator<JsonObject> by = Comparator.comparingDouble(o -> D(o, key));
			found.sort(sort.length > 1 && sort[1].equals("-1") ? by.reversed() : by);
			List<JsonObject> contents = page(r, found);
			return ok("total", found.size(), "size", contents.size(), "contents", contents);
		}));
	}
}
