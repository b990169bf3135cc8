/*
 * Shared helpers for the order tests. rows waits for a list to hold a given number of rows and
 * lays them all out, so that row, work and tap can find a row by the text it shows. address and
 * order put rows into the server store. order sends the same numbered requests the app sends, so
 * each order goes through the server's own handling before the test reads it back.
 */
package com.evvaria.pay;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import com.evvaria.AppTestBase;
import com.evvaria.R;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.google.gson.JsonObject;
import java.util.List;

/** Helpers of the order tests: list rows by what they show, addresses and orders placed through the server. */
abstract class PayTestBase extends AppTestBase {

	/** Waits for n rows and lays them all out. */
	static ListView rows(Activity a, final int n) {
		final ListView lv = list(a);
		// count is assumed to report the adapter's rows; the 480 by 9000 pixel layout is tall
		// enough for every row the tests use, so getChildAt reaches them all.
		waitFor(() -> count(lv) == n);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 9000);
		return lv;
	}

	/** The row whose view id shows text. */
	static View row(ListView lv, int id, String shown) {
		// Only rows that are laid out are searched, and a match may be part of the text; the first
		// match wins.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (text(lv.getChildAt(i), id).contains(shown)) return lv.getChildAt(i);
		throw new AssertionError("no row " + shown);
	}

	/** The row of the order of the work name. */
	static View work(ListView lv, String name) {
		return row(lv, R.id.product_name_tv, name);
	}

	static void tap(ListView lv, View row) {
		tap(lv, lv.getPositionForView(row));
	}

	static int address(int user, int type, String name, boolean isDefault) {
		// Every address gets the same mobile number, district, street and zip, and its new id is
		// returned.
		return Store.I(Server.store().add("addresses", Store.row("userID", user, "type", type, "receiveName", name, "mobileNum", "13600000001",
				"district", "上海市 上海市 徐汇区", "address", "天平路 3 号", "zipCode", "200030", "isDefault", isDefault)), "id");
	}

	/** An order of buyer for the work, placed as the order screen places it, then paid (1), shipped (2) or closed (5). */
	static JsonObject order(String no, int buyer, int product, int address, int state) {
		JsonObject p = Server.store().get("products", product);
		String seller = Store.S(p, "userID");
		// Request 60 places the order; the seller and the price are read from the product row.
		post(60, "order_id", no, "product_id", "" + product, "user_id", "" + buyer, "seller_id", seller, "address_id", "" + address, "order_msg", "",
				"order_price", Store.S(p, "price"));
		List<JsonObject> all = Server.store().all("orders");
		// The order just placed is taken to be the last row of the orders table.
		JsonObject o = all.get(all.size() - 1);
		// Any positive state first goes through request 62: 5 closes the order and anything else
		// marks it paid. Only 2 is then shipped through request 63, so 3 or 4 leave the order
		// merely paid.
		if (state > 0) post(62, "order_id", no, "order_status", state == 5 ? "5" : "1");
		if (state == 2) post(63, "orderID", Store.S(o, "id"), "senderID", seller, "logistics", "顺丰速运", "sendOrder", "SF7788", "addressID", "0");
		return o;
	}

	static int state(JsonObject order) {
		return Store.I(order, "orderState");
	}
}
