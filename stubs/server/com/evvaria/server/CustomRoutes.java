/*
 * Backend replacement (see Server), the custom needs area: publish a need (28; its pictures come
 * through upload 6 with type=2, its deposit order through 60 with type 2), the need square (29),
 * bids (send 65, list 66).
 */
package com.evvaria.server;

import static com.evvaria.server.Store.I;
import static com.evvaria.server.Store.row;

import com.evvaria.server.Server.Route;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.stream.Collectors;

final class CustomRoutes {
	static final JsonObject RELEASE = Store.json("{\"id\":0,\"userID\":0,\"type\":1,\"width\":0,\"height\":0,\"need\":\"\",\"needDetail\":\"\","
			+ "\"price\":0.0,\"releaseTime\":\"\"}");
	static final JsonObject BID = Store.json("{\"id\":0,\"needID\":0,\"userID\":0,\"desc\":\"\",\"bidTime\":\"\"}");
	private static final Store st = Server.store;

	/** The need as the app's Release bean: its publisher, pictures, bid count and deposit order state (0 when none). */
	static JsonObject release(JsonObject need) {
		int id = I(need, "id");
		JsonObject o = Store.view(RELEASE, need), u = AccountRoutes.user(I(need, "userID"));
		if (u != null) o.add("user", u);
		o.addProperty("bidCount", st.where("bids", "needID", id).size());
		o.addProperty("orderState", OrderRoutes.productState(id, true, 0));
		o.add("imageList", Store.array(ProductRoutes.images(2, "productID", id)));
		return o;
	}

	static void init(Map<String, Route> m) {
		m.put("main28", r -> {
			if (st.get("users", r.i("user_id")) == null) return 0;
			return I(st.add("needs", row("userID", r.i("user_id"), "type", r.i("type", 1), "width", r.i("width"), "height", r.i("height"),
					"need", r.s("need"), "needDetail", r.s("need_detail"), "price", r.d("price"), "releaseTime", Store.now())), "id");
		});
		m.put("main29", r -> Server.page(r, "needList", st.all("needs").stream().sorted(Store.NEWEST).map(CustomRoutes::release)
				.collect(Collectors.toList())));
		m.put("main65", r -> {
			int need = r.i("need_id"), user = r.i("user_id");
			if (st.get("needs", need) == null || st.get("users", user) == null) return 0;
			if (st.where("bids", "needID", need).stream().anyMatch(b -> I(b, "userID") == user)) return -1;
			return I(st.add("bids", row("needID", need, "userID", user, "desc", r.s("desc"), "bidTime", Store.now())), "id");
		});
		m.put("main66", r -> Server.page(r, "bidList", st.where("bids", "needID", r.i("needID")).stream().map(b -> {
			JsonObject o = Store.view(BID, b), u = AccountRoutes.user(I(b, "userID"));
			if (u != null) o.add("user", u);
			return o;
		}).collect(Collectors.toList())));
	}
}
