/*
 * Seeds the store with a new artist, his work and its two images, then fetches the work back as
 * the client would receive it. comment() adds comments to that work, and subclasses open its page
 * with workPage().
 */
package com.evvaria.home;

import android.content.Intent;
import com.evvaria.AppTestBase;
import com.evvaria.bean.Product;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.json.JSONObject;

/** What the work and comment tests share: a work of a new artist (not the seed's) and its page. */
public abstract class WorkTestBase extends AppTestBase {
	protected final Store st = Server.store();
	/**
	 * Both are set by newWork(); comment() reads workID, so newWork() must run first.
	 */
	protected int artistID, workID;

	/** A new artist (a man, 松风) and his work 寒江独钓 with two images; returned as the server sends it to the lists. */
	protected Product newWork() throws Exception {
		artistID = newUser("songfeng", "松风", "sex", 1, "headUrl", "http://203.0.113.10/res?f=head/songfeng.JPEG");
		workID = Store.I(st.add("products", Store.row("userID", artistID, "productName", "寒江独钓", "productInfo", "雪中垂钓",
				"writerName", "松风居士", "price", 1200.5, "width", 50, "height", 70, "type", 2, "uploadType", 1,
				"uploadTime", "2020-01-02 03:04:05")), "id");
		for (String f : new String[] { "w/a.jpg", "w/b.jpg" })
			st.add("images", Store.row("kind", 1, "productID", workID, "imgPath", f));
		// post with 40 returns JSON whose product field Gson turns into the Product that the page
		// expects as its extra.
		return new Gson().fromJson(new JSONObject(post(40, "productID", "" + workID)).getString("product"), Product.class);
	}

	/** A stored comment on the work by user, optionally with the four ratings. */
	protected JsonObject comment(int user, String text, float... rating) {
		JsonObject c = st.add("comments", Store.row("userID", user, "productID", workID, "type", 0, "comment", text,
				"createTime", "2021-03-04 05:06:07"));
		// Ratings fill artistry, original, priceAccept and composite in that order; fewer than
		// four leave the rest unset, and a fifth throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < rating.length; i++)
			c.addProperty(new String[] { "artistry", "original", "priceAccept", "composite" }[i], rating[i]);
		return c;
	}

	protected static ProductDetailActivity workPage(Product work) {
		return start(ProductDetailActivity.class, new Intent().putExtra("product", work)).get();
	}
}
