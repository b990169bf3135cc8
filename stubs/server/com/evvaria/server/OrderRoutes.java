/*
 * Backend replacement (see Server), the orders area: addresses (list 56, save 57, delete 58, the
 * one to use 59) and orders (create 60, list 61, state 62, shipping 63). Order states: 0 unpaid,
 * 1 paid, 2 shipped, 3 received to rate, 4 received / refund, 5 closed, 6 custom deposit paid.
 */
package com.evvaria.server;

import static com.evvaria.server.Store.B;
import static com.evvaria.server.Store.I;
import static com.evvaria.server.Store.S;
import static com.evvaria.server.Store.row;

import com.evvaria.server.Server.Route;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class OrderRoutes {
	static final JsonObject ADDRESS = Store.json("{\"id\":0,\"userID\":0,\"type\":1,\"receiveName\":\"\",\"mobileNum\":\"\",\"district\":\"\","
			+ "\"address\":\"\",\"zipCode\":\"\",\"isDefault\":false}");
	static final JsonObject ORDER = Store.json("{\"id\":0,\"orderID\":\"\",\"orderState\":0,\"orderPrice\":0.0,\"type\":1,\"userID\":0,\"sellerID\":0,"
			+ "\"productID\":0,\"orderMsg\":\"\",\"createTime\":\"\",\"payTime\":\"\",\"receiveTime\":\"\"}");
	private static final Store st = Server.store;

	/** The address as the app's Address bean; id 0 and empty fields when there is none. */
	static JsonObject address(int id) {
		JsonObject a = st.get("addresses", id);
		return Store.view(ADDRESS, a == null ? new JsonObject() : a);
	}

	/** The state of the latest order of a work, or of a need's deposit (custom: type 2); none when there is no order. */
	static int productState(int productID, boolean custom, int none) {
		return st.where("orders", "productID", productID).stream().filter(o -> (I(o, "type") == 2) == custom)
				.max(Comparator.comparingInt(o -> I(o, "id"))).map(o -> I(o, "orderState")).orElse(none);
	}

	static JsonObject order(JsonObject row) {
		JsonObject o = Store.view(ORDER, row);
		JsonObject seller = AccountRoutes.user(I(row, "sellerID")), buyer = AccountRoutes.user(I(row, "userID"));
		boolean custom = I(row, "type") == 2;
		JsonObject p = st.get(custom ? "needs" : "products", I(row, "productID"));
		if (seller != null) o.add("seller", seller);
		if (buyer != null) o.add("buyer", buyer);
		o.add("address", row.get("address"));
		if (custom && p != null) o.add("release", CustomRoutes.release(p));
		if (!custom) o.add("product", p != null ? ProductRoutes.product(p) : row.get("product"));
		if (row.has("logistics")) o.add("logistics", row.get("logistics"));
		return o;
	}

	static void init(Map<String, Route> m) {
		m.put("main57", r -> {
			JsonObject a = st.get("addresses", r.i("addressID"));
			if (a == null || I(a, "userID") != r.i("userID")) {
				if (st.get("users", r.i("userID")) == null) return 0;
				a = st.add("addresses", row("userID", r.i("userID")));
			}
			int user = r.i("userID"), type = r.i("type", 1);
			if (r.i("isDefault") == 1) st.where("addresses", "userID", user).stream().filter(x -> I(x, "type") == type)
					.forEach(x -> x.addProperty("isDefault", false));
			for (String k : new String[] { "receiveName=receiver", "mobileNum=mobileNum", "district=district", "address=address", "zipCode=zip_code" })
				a.addProperty(k.split("=")[0], r.s(k.split("=")[1]));
			a.addProperty("type", type);
			a.addProperty("isDefault", r.i("isDefault") == 1);
			return I(a, "id");
		});
		m.put("main58", r -> st.remove("addresses", r.i("addressID")) ? 1 : 0);
		m.put("main56", r -> Server.page(r, "addressList", st.where("addresses", "userID", r.i("userID")).stream()
				.filter(a -> I(a, "type") == r.i("type", 1)).sorted(Comparator.comparing((JsonObject a) -> !B(a, "isDefault")).thenComparing(Store.NEWEST))
				.map(a -> Store.view(ADDRESS, a)).collect(Collectors.toList())));
		m.put("main59", r -> {
			List<JsonObject> mine = st.where("addresses", "userID", r.i("userID")).stream().filter(a -> I(a, "type") == r.i("type", 1))
					.sorted(Comparator.comparing((JsonObject a) -> I(a, "id") != r.i("addressID")).thenComparing(a -> !B(a, "isDefault"))
							.thenComparing(Store.NEWEST)).collect(Collectors.toList());
			JsonObject o = new JsonObject();
			o.add("address", mine.isEmpty() ? Store.view(ADDRESS, new JsonObject()) : Store.view(ADDRESS, mine.get(0)));
			return o;
		});
		m.put("main60", r -> {
			if (st.get("users", r.i("user_id")) == null || r.s("order_id").isEmpty()) return 0;
			JsonObject o = row("orderID", r.s("order_id"), "productID", r.i("product_id"), "userID", r.i("user_id"), "sellerID", r.i("seller_id"),
					"orderMsg", r.s("order_msg"), "orderPrice", r.d("order_price"), "type", r.i("type", 1), "orderState", 0, "createTime", Store.now());
			// copies as they were when ordered: a later edit or deletion of the address or work leaves the order whole
			o.add("address", address(r.i("address_id")));
			JsonObject p = st.get("products", r.i("product_id"));
			if (r.i("type", 1) != 2 && p != null) o.add("product", ProductRoutes.product(p));
			return I(st.add("orders", o), "id");
		});
		m.put("main61", r -> {
			String who = r.i("isSeller") == 1 ? "sellerID" : "userID";
			return Server.page(r, "orderList", st.where("orders", who, r.i("userID")).stream()
					.filter(o -> r.i("type", -1) < 0 || I(o, "orderState") == r.i("type")).sorted(Store.NEWEST).map(OrderRoutes::order)
					.collect(Collectors.toList()));
		});
		m.put("main62", r -> {
			JsonObject o = st.all("orders").stream().filter(x -> S(x, "orderID").equals(r.s("order_id"))).findFirst().orElse(null);
			if (o == null) return 0;
			if (r.i("isDelete") == 1) return st.remove("orders", I(o, "id")) ? 1 : 0;
			int state = r.i("order_status", I(o, "orderState"));
			o.addProperty("orderState", state);
			if ((state == 1 || state == 6) && S(o, "payTime").isEmpty()) o.addProperty("payTime", Store.now());
			if (state == 4 || state == 3) o.addProperty("receiveTime", Store.now());
			if (r.i("seller_id") > 0) o.addProperty("sellerID", r.i("seller_id"));
			return 1;
		});
		m.put("main63", r -> {
			JsonObject o = st.get("orders", r.i("orderID"));
			if (o == null || I(o, "sellerID") != r.i("senderID")) return 0;
			JsonObject l = row("logistics", r.s("logistics"), "sendOrder", r.s("sendOrder"), "createTime", Store.now());
			l.add("address", address(r.i("addressID")));
			o.add("logistics", l);
			o.addProperty("orderState", 2);
			return 1;
		});
	}
}
