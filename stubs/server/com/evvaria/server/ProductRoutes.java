/*
 * Backend replacement (see Server), the works area: lists and search (4, 11, 39), one work (40),
 * its images and videos (7; upload 6, delete 18; link 20, unlink 19), edit and delete (17, 12),
 * likes and stats (37, 21), comments and ratings (8, 9, 10, 38), and the user's videos (upload 15,
 * list 16).
 */
package com.evvaria.server;

import static com.evvaria.server.Store.B;
import static com.evvaria.server.Store.I;
import static com.evvaria.server.Store.S;
import static com.evvaria.server.Store.row;

import com.evvaria.server.Server.Req;
import com.evvaria.server.Server.Route;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class ProductRoutes {
	static final JsonObject PRODUCT = Store.json("{\"id\":0,\"userID\":0,\"productName\":\"\",\"productInfo\":\"\",\"writerName\":\"\",\"price\":0.0,"
			+ "\"width\":0,\"height\":0,\"type\":1,\"homeImg\":\"\",\"commendImg\":\"\",\"viewCount\":0,\"uploadTime\":\"\",\"uploadType\":1,\"weidianurl\":\"\"}");
	static final JsonObject IMAGE = Store.json("{\"id\":0,\"productID\":0,\"shopID\":0,\"imgPath\":\"\"}");
	static final JsonObject VIDEO = Store.json("{\"id\":0,\"keyID\":0,\"videoPath\":\"\",\"uploadTime\":\"\"}");
	static final JsonObject COMMENT = Store.json("{\"id\":0,\"userID\":0,\"toUserID\":0,\"productID\":0,\"type\":0,\"comment\":\"\",\"createTime\":\"\"}");
	static final String[] RATINGS = { "artistry", "original", "priceAccept", "composite" };
	private static final Store st = Server.store;

	/** The work as the app's Product bean, with its uploader, images and counts. */
	static JsonObject product(JsonObject p) {
		JsonObject o = Store.view(PRODUCT, p);
		JsonObject u = AccountRoutes.user(I(p, "userID"));
		if (u != null) o.add("user", u);
		o.add("imageList", Store.array(images(1, "productID", I(p, "id"))));
		o.addProperty("commentCount", commentCount(I(p, "id"), 0));
		o.addProperty("likeCount", st.where("likes", "productID", I(p, "id")).size());
		if (p.has("advertisement")) o.add("advertisement", p.get("advertisement"));
		return o;
	}

	/** Images of a kind (1 work, 2 need, 3 shop album) whose key holds id, oldest first. */
	static List<JsonObject> images(int kind, String key, int id) {
		return st.where("images", key, id).stream().filter(i -> I(i, "kind") == kind).map(i -> Store.view(IMAGE, i))
				.collect(Collectors.toList());
	}

	private static List<JsonObject> comments(int productID, int type) {
		return st.where("comments", "productID", productID).stream().filter(c -> I(c, "type") == type).sorted(Store.NEWEST)
				.collect(Collectors.toList());
	}

	static int commentCount(int productID, int type) {
		return comments(productID, type).size();
	}

	private static List<JsonElement> commentViews(List<JsonObject> list) {
		return list.stream().map(c -> AccountRoutes.withUser(Store.view(COMMENT, c), "userID", "userName")).collect(Collectors.toList());
	}

	private static JsonObject products(Req r, Predicate<JsonObject> match) {
		int uploadType = r.i("uploadType", -1);
		return Server.page(r, "productList", st.all("products").stream().filter(match)
				.filter(p -> uploadType <= 0 || I(p, "uploadType") == uploadType).sorted(Store.NEWEST).map(ProductRoutes::product)
				.collect(Collectors.toList()));
	}

	/** Adds an image row of the kind whose key holds owner and saves the uploaded file as dir + owner_imageID.ext. */
	static JsonObject saveImage(Req r, int kind, String key, int owner, String dir) {
		JsonObject img = st.add("images", row("kind", kind, key, owner));
		String path = dir + owner + "_" + I(img, "id") + "." + r.ext();
		img.addProperty("imgPath", path);
		Server.save(path, r.file);
		return img;
	}

	/** Saves an uploaded picture of a work (kind 1) or need (kind 2) and returns its id, 0 when there is no such owner. */
	static int upload(Req r, int kind, int owner) {
		JsonObject p = st.get(kind == 1 ? "products" : "needs", owner);
		if (p == null) return 0;
		JsonObject img = saveImage(r, kind, "productID", owner, kind == 1 ? "product/" : "need/");
		if (kind == 1 && S(p, "homeImg").isEmpty()) p.addProperty("homeImg", S(img, "imgPath"));
		return I(img, "id");
	}

	/** Deletes an image and its file; 1 when there was one. */
	static int dropImage(int id) {
		JsonObject img = st.get("images", id);
		if (img == null) return 0;
		st.files.remove(S(img, "imgPath"));
		return st.remove("images", id) ? 1 : 0;
	}

	static void init(Map<String, Route> m) {
		m.put("main4", r -> products(r, p -> (r.i("isCommend") != 1 || B(p, "isCommend")) && (r.i("isChoice") != 1 || B(p, "isChoice"))
				&& (r.i("type") <= 0 || I(p, "type") == r.i("type"))));
		m.put("main11", r -> products(r, p -> I(p, "userID") == r.i("userID")));
		m.put("main39", r -> products(r, p -> !r.s("key").trim().isEmpty() && (S(p, "productName") + " " + S(p, "productInfo") + " "
				+ S(p, "writerName")).contains(r.s("key").trim())));
		m.put("main40", r -> {
			JsonObject p = st.get("products", r.i("productID"));
			return Store.one("product", p == null ? null : product(p));
		});
		m.put("main7", r -> {
			JsonObject o = new JsonObject();
			o.add("imageList", Store.array(images(1, "productID", r.i("productID"))));
			o.add("videoList", Store.array(st.where("videoLinks", "productID", r.i("productID")).stream().map(l -> {
				JsonObject v = Store.view(VIDEO, st.get("videos", I(l, "videoID")));
				v.addProperty("keyID", I(l, "id"));
				return v;
			}).collect(Collectors.toList())));
			return o;
		});
		m.put("upload6", r -> r.i("type") == 2 ? upload(r, 2, r.i("productID", r.i("needID"))) : upload(r, 1, r.i("productID")));
		m.put("main18", r -> dropImage(r.i("imageID")));
		m.put("main12", r -> {
			int id = r.i("productID");
			images(1, "productID", id).forEach(i -> dropImage(I(i, "id")));
			st.all("videoLinks").removeIf(l -> I(l, "productID") == id);
			st.all("likes").removeIf(l -> I(l, "productID") == id);
			st.all("specialProducts").removeIf(l -> I(l, "productID") == id);
			return st.remove("products", id) ? 1 : 0;
		});
		m.put("main17", r -> {
			JsonObject p = st.get("products", r.i("productID"));
			String k = r.s("type");
			if (p == null || !k.matches("writerName|productName|price|weidianurl|width|height|type|productInfo")) return 0;
			if (k.equals("price")) p.addProperty(k, r.d("value"));
			else if (k.matches("width|height|type")) p.addProperty(k, r.i("value"));
			else p.addProperty(k, r.s("value"));
			return r.s("value");
		});
		m.put("main21", r -> Store.bump(st.get("products", r.i("product_id")), r.s("column")));
		m.put("main37", r -> {
			int pid = r.i("productID"), me = r.i("userID");
			JsonObject p = st.get("products", pid);
			st.mark("likes", "productID", pid, me, r.i("isLike") == 1, p != null);
			return AccountRoutes.state(me, I(p, "userID"), pid);
		});
		m.put("main8", r -> {
			List<JsonObject> all = comments(r.i("productID"), 0);
			List<JsonObject> rated = all.stream().filter(c -> c.has("artistry")).collect(Collectors.toList());
			JsonObject rating = new JsonObject();
			for (String k : RATINGS) rating.addProperty(k, (float) rated.stream().mapToDouble(c -> Store.D(c, k)).average().orElse(0));
			JsonObject o = new JsonObject();
			o.add("rating", rating);
			o.addProperty("count", all.size());
			o.add("commentList", Store.array(commentViews(all.subList(0, Math.min(5, all.size())))));
			return o;
		});
		m.put("main9", r -> {
			if (st.get("users", r.i("userID")) == null || r.s("comment").isEmpty()) return 0;
			JsonObject c = row("userID", r.i("userID"), "toUserID", r.i("toUserID"), "productID", r.i("productID"), "type", r.i("type"),
					"comment", Server.text(r.s("comment")), "createTime", Store.now());
			if (r.has("artistry")) for (String k : RATINGS) c.addProperty(k, r.d(k));
			return I(st.add("comments", c), "id");
		});
		m.put("main10", r -> Server.page(r, "commentList", commentViews(comments(r.i("productID"), r.i("type")))));
		m.put("main38", r -> st.remove("comments", r.i("commentID")) ? 1 : 0);
		m.put("upload15", r -> {
			if (st.get("users", r.i("userID")) == null) return 0;
			JsonObject v = st.add("videos", row("userID", r.i("userID"), "uploadTime", Store.now()));
			String path = "video/video_" + I(v, "id") + "." + r.ext();
			v.addProperty("videoPath", path);
			Server.save(path, r.file);
			return I(v, "id");
		});
		m.put("main16", r -> Server.page(r, "videoList", st.where("videos", "userID", r.i("userID")).stream().sorted(Store.NEWEST)
				.map(v -> Store.view(VIDEO, v)).collect(Collectors.toList())));
		m.put("main20", r -> {
			int pid = r.i("productID"), vid = r.i("videoID");
			if (st.get("products", pid) == null || st.get("videos", vid) == null) return "添加失败";
			if (st.where("videoLinks", "productID", pid).stream().noneMatch(l -> I(l, "videoID") == vid))
				st.add("videoLinks", row("productID", pid, "videoID", vid));
			return "添加成功";
		});
		m.put("main19", r -> st.remove("videoLinks", r.i("keyID")) ? 1 : 0);
	}
}
