/*
 * Backend replacement (see Server), the account area: register, login and QQ/WeChat login (2, 3,
 * 32 on /login), users (13, 14; head picture upload 5, served as head/head<userID>.JPEG), follows
 * and their counts (36, 43, 44, 45), feedback (27), the artist application (54, 55), notices (33,
 * 34, 35), message boards (30, 31; a need's board 41, 42) and chat (46, 47, 48).
 */
package com.evvaria.server;

import static com.evvaria.server.Store.I;
import static com.evvaria.server.Store.S;
import static com.evvaria.server.Store.row;

import com.evvaria.server.Server.Req;
import com.evvaria.server.Server.Route;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class AccountRoutes {
	static final JsonObject USER = Store.json("{\"id\":0,\"username\":\"\",\"nickname\":\"\",\"sex\":0,\"headUrl\":\"\",\"address\":\"\","
			+ "\"contact\":\"\",\"registeTime\":\"\",\"age\":0,\"mobilenum\":\"\",\"alipay\":\"\",\"weixin\":\"\"}");
	static final JsonObject NOTICE = Store.json("{\"id\":0,\"userID\":0,\"opType\":0,\"param1\":0,\"param2\":0,\"param4\":\"\",\"isRead\":false,\"createTime\":\"\"}");
	static final JsonObject BOARD = Store.json("{\"id\":0,\"userID\":0,\"needID\":0,\"msgUserID\":0,\"message\":\"\",\"msgTime\":\"\"}");
	static final JsonObject CHAT = Store.json("{\"id\":0,\"senderID\":0,\"receiverID\":0,\"message\":\"\",\"sendTime\":\"\"}");
	static final JsonObject ARTIST = Store.json("{\"userID\":0,\"info\":\"\",\"stylePrize\":\"\"}");
	private static final Store st = Server.store;

	/** The user as the app's User bean (no password); null when there is none. */
	static JsonObject user(int id) {
		JsonObject u = st.get("users", id);
		return u == null ? null : Store.view(USER, u);
	}

	/** Adds the nickname and head of the user under userKey as nameKey and "headUrl". */
	static JsonObject withUser(JsonObject o, String userKey, String nameKey) {
		JsonObject u = st.get("users", I(o, userKey));
		o.addProperty(nameKey, u == null ? "" : S(u, "nickname"));
		o.addProperty("headUrl", u == null ? "" : S(u, "headUrl"));
		return o;
	}

	private static JsonObject byName(String name) {
		for (JsonObject u : st.all("users")) if (S(u, "username").equals(name)) return u;
		return null;
	}

	private static JsonObject result(int result, JsonObject u) {
		JsonObject o = Store.one("user", u == null ? null : Store.view(USER, u));
		o.addProperty("result", result);
		return o;
	}

	private static JsonObject register(Req r) {
		return result(2, st.add("users", row("username", r.s("username"), "password", r.s("password"), "nickname", r.s("username"),
				"registeTime", Store.now())));
	}

	private static Object login(Req r, boolean orRegister) {
		JsonObject u = byName(r.s("username"));
		if (u == null && orRegister && !r.s("username").isEmpty()) return register(r);
		return u != null && S(u, "password").equals(r.s("password")) ? result(1, u) : result(-1, null);
	}

	private static JsonObject followRow(int fan, int target) {
		for (JsonObject f : st.where("follows", "fansID", fan)) if (I(f, "userID") == target) return f;
		return null;
	}

	private static int boardCount(int user) {
		return (int) st.where("boardMessages", "userID", user).stream().filter(m -> I(m, "needID") == 0).count();
	}

	/** Reply of 36, 37 and 43: my like of the work, my follow of the user and the user's counts. */
	static JsonObject state(int me, int target, int productID) {
		JsonObject o = new JsonObject();
		o.addProperty("isUserLike", st.marked("likes", "productID", productID, me));
		o.addProperty("likeCount", st.where("likes", "productID", productID).size());
		o.addProperty("isFollow", followRow(me, target) != null);
		o.addProperty("orderState", OrderRoutes.productState(productID, false, -1));
		o.addProperty("fansCount", st.where("follows", "userID", target).size());
		o.addProperty("followerCount", st.where("follows", "fansID", target).size());
		o.addProperty("messageCount", boardCount(target));
		return o;
	}

	private static List<JsonElement> board(String key, int id) {
		return st.all("boardMessages").stream().filter(m -> I(m, key) == id && (key.equals("needID") || I(m, "needID") == 0))
				.sorted(Store.NEWEST).map(m -> withUser(Store.view(BOARD, m), "msgUserID", "msgUserName")).collect(Collectors.toList());
	}

	/** Posts msg_user_id's message on a user's board or a need's; returns its id. */
	private static int post(int userID, int needID, Req r) {
		return I(st.add("boardMessages", row("userID", userID, "needID", needID, "msgUserID", r.i("msg_user_id"),
				"message", Server.text(r.s("message")), "msgTime", Store.now())), "id");
	}

	private static JsonObject chat(JsonObject m) {
		return withUser(Store.view(CHAT, m), "senderID", "senderName");
	}

	/** The chat partner: 47 and 48 name it recevierID. */
	private static int other(Req r) {
		return r.i("recevierID", r.i("receiverID"));
	}

	/** Key of the last message of the talk delivered to the sender of 47 or 48. */
	private static String mark(Req r) {
		return "chat:" + r.i("senderID") + ":" + other(r);
	}

	private static List<JsonObject> talk(Req r) {
		int me = r.i("senderID"), other = other(r);
		return st.all("chats").stream().filter(m -> I(m, "senderID") == me && I(m, "receiverID") == other
				|| I(m, "senderID") == other && I(m, "receiverID") == me).collect(Collectors.toList());
	}

	static void init(Map<String, Route> m) {
		m.put("main2", r -> r.s("username").isEmpty() || byName(r.s("username")) != null ? result(-2, null) : register(r));
		m.put("main3", r -> login(r, false));
		m.put("main32", r -> login(r, true));
		m.put("main13", r -> Store.one("user", user(r.i("userID"))));
		m.put("main14", r -> {
			JsonObject u = st.get("users", r.i("userID"));
			String k = r.s("type").equals("head_url") ? "headUrl" : r.s("type");
			if (u == null || !USER.has(k) || k.matches("id|username|registeTime")) return "";
			if (USER.get(k).getAsJsonPrimitive().isNumber()) u.addProperty(k, r.i("value"));
			else u.addProperty(k, r.s("value"));
			return r.s("value");
		});
		m.put("upload5", r -> {
			if (st.get("users", r.i("userID")) == null) return 0;
			Server.save("head/head" + r.i("userID") + ".JPEG", r.file);
			return 1;
		});
		m.put("main36", r -> state(r.i("userID"), r.i("followUserID"), r.i("productID")));
		m.put("main43", r -> {
			int me = r.i("fansID"), target = r.i("userID");
			JsonObject f = followRow(me, target);
			if (r.i("isFollow") == 1 && f == null && me > 0 && me != target && st.get("users", target) != null)
				st.add("follows", row("userID", target, "fansID", me, "followTime", Store.now()));
			if (r.i("isFollow") == 0 && f != null) st.remove("follows", I(f, "id"));
			return state(me, target, 0);
		});
		m.put("main44", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("fansCount", st.where("follows", "userID", r.i("userID")).size());
			o.addProperty("followCount", st.where("follows", "fansID", r.i("userID")).size());
			return o;
		});
		m.put("main45", r -> {
			boolean fans = r.i("type") == 1;
			List<JsonObject> users = st.where("follows", fans ? "userID" : "fansID", r.i("userID")).stream().sorted(Store.NEWEST)
					.map(f -> user(I(f, fans ? "fansID" : "userID"))).filter(u -> u != null).collect(Collectors.toList());
			return Server.page(r, "userList", users);
		});
		m.put("main27", r -> I(st.add("feedback", row("userID", r.i("userID"), "content", r.s("content"), "contact", r.s("contact"),
				"createTime", Store.now())), "id"));
		m.put("main54", r -> {
			if (st.get("users", r.i("userID")) == null) return 0;
			st.all("artistApplications").removeIf(a -> I(a, "userID") == r.i("userID"));
			return I(st.add("artistApplications", row("userID", r.i("userID"), "info", r.s("info"), "stylePrize", r.s("prize"),
					"applyTime", Store.now())), "id");
		});
		m.put("main55", r -> {
			List<JsonObject> a = st.where("artistApplications", "userID", r.i("userID"));
			return Store.one("info", Store.view(ARTIST, a.isEmpty() ? new JsonObject() : a.get(0)));
		});
		m.put("main33", r -> I(st.add("notices", row("userID", r.i("user_id"), "opType", r.i("op_type"), "param1", r.i("param_1"),
				"param2", r.i("param_2"), "param4", Server.text(r.s("param_4")), "isRead", false, "createTime", Store.now())), "id"));
		m.put("main34", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("noticeCount", st.where("notices", "userID", r.i("userID")).stream().filter(n -> !Store.B(n, "isRead")).count());
			return o;
		});
		m.put("main35", r -> {
			JsonObject o = Server.page(r, "noticeList", st.where("notices", "userID", r.i("userID")).stream().sorted(Store.NEWEST)
					.map(n -> withUser(Store.view(NOTICE, n), "param1", "userName")).collect(Collectors.toList()));
			for (JsonElement n : o.getAsJsonArray("noticeList")) st.get("notices", I(n.getAsJsonObject(), "id")).addProperty("isRead", true);
			return o;
		});
		m.put("main30", r -> post(r.i("user_id"), 0, r));
		m.put("main41", r -> post(0, r.i("need_id"), r));
		m.put("main31", r -> Server.page(r, "messageList", board("userID", r.i("userID"))));
		m.put("main42", r -> Server.page(r, "messageList", board("needID", r.i("needID"))));
		m.put("main46", r -> I(st.add("chats", row("senderID", r.i("senderID"), "receiverID", r.i("receiverID"),
				"message", Server.text(r.s("message")), "sendTime", Store.now())), "id"));
		m.put("main47", r -> {
			List<JsonObject> talk = talk(r);
			if (r.i("pageNum", 1) == 1) st.marks.put(mark(r), talk.stream().mapToInt(c -> I(c, "id")).max().orElse(0));
			return Server.page(r, "messageList", talk.stream().sorted(Store.NEWEST).map(AccountRoutes::chat).collect(Collectors.toList()));
		});
		m.put("main48", r -> {
			int seen = st.marks.getOrDefault(mark(r), 0);
			List<JsonObject> news = talk(r).stream().filter(c -> I(c, "id") > seen).collect(Collectors.toList());
			news.forEach(c -> st.marks.merge(mark(r), I(c, "id"), Math::max));
			return Server.page(r, "messageList", news.stream().map(AccountRoutes::chat).collect(Collectors.toList()));
		});
	}
}
