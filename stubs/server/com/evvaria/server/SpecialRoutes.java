/*
 * Backend replacement (see Server), the specials area: the lists by type (49), one special (64),
 * its works (50), its stats (51) and likes (52, 53). Specials come from the seed only.
 */
package com.evvaria.server;

import static com.evvaria.server.Store.I;

import com.evvaria.server.Server.Route;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.stream.Collectors;

final class SpecialRoutes {
	static final JsonObject SPECIAL = Store.json("{\"id\":0,\"specialName\":\"\",\"specialDesc\":\"\",\"specialImg\":\"\",\"videoUrl\":\"\",\"type\":1,\"viewCount\":0}");
	static final JsonObject ITEM = Store.json("{\"id\":0,\"specialID\":0,\"productName\":\"\",\"productDesc\":\"\",\"commendImg\":\"\"}");
	private static final Store st = Server.store;

	static JsonObject special(JsonObject s) {
		JsonObject o = Store.view(SPECIAL, s);
		o.addProperty("commentCount", ProductRoutes.commentCount(I(s, "id"), 1));
		o.addProperty("likeCount", st.where("specialLikes", "specialID", I(s, "id")).size());
		return o;
	}

	private static JsonObject likeState(int specialID, int userID) {
		JsonObject o = new JsonObject();
		o.addProperty("isUserLike", st.marked("specialLikes", "specialID", specialID, userID));
		o.addProperty("likeCount", st.where("specialLikes", "specialID", specialID).size());
		o.addProperty("commentCount", ProductRoutes.commentCount(specialID, 1));
		return o;
	}

	static void init(Map<String, Route> m) {
		m.put("main49", r -> Server.page(r, "specialList", st.where("specials", "type", r.i("type")).stream().sorted(Store.NEWEST)
				.map(SpecialRoutes::special).collect(Collectors.toList())));
		m.put("main64", r -> {
			JsonObject s = st.get("specials", r.i("specialID"));
			return Store.one("special", s == null ? null : special(s));
		});
		m.put("main50", r -> Server.page(r, "specialProductList", st.where("specialProducts", "specialID", r.i("specialID")).stream().map(i -> {
			JsonObject o = Store.view(ITEM, i), p = st.get("products", I(i, "productID"));
			if (p != null) o.add("product", ProductRoutes.product(p));
			return o;
		}).collect(Collectors.toList())));
		m.put("main51", r -> Store.bump(st.get("specials", r.i("special_id")), r.s("column")));
		m.put("main52", r -> likeState(r.i("specialID"), r.i("userID")));
		m.put("main53", r -> {
			int id = r.i("specialID"), me = r.i("userID");
			st.mark("specialLikes", "specialID", id, me, r.i("isLike") == 1, st.get("specials", id) != null);
			return likeState(id, me);
		});
	}
}
