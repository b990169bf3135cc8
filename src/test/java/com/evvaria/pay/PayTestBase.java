package com.evvaria.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.evvaria.AppTestBase;
import com.evvaria.R;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.utils.HttpUtil;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.util.List;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the order tests: screens opened as the app opens them, typing, list rows, orders placed through the server. */
abstract class PayTestBase extends AppTestBase {
	@After
	public void unpaid() {
		PayTask.setTestPaid(false);
		WXAPIFactory.setTestPaid(false);
	}

	/** The screen from started next, created with the intent it was started with. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits for n rows and lays them all out. */
	static ListView rows(Activity a, final int n) {
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.refresh_lv)).getRefreshableView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 9000);
		return lv;
	}

	/** The row whose view id shows text. */
	static View row(ListView lv, int id, String shown) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (text(lv.getChildAt(i), id).contains(shown)) return lv.getChildAt(i);
		throw new AssertionError("no row " + shown);
	}

	/** The row of the order of the work name. */
	static View work(ListView lv, String name) {
		return row(lv, R.id.product_name_tv, name);
	}

	static void tap(ListView lv, View row) {
		lv.performItemClick(row, lv.getPositionForView(row), 0);
	}

	static void confirmDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	static int address(int user, int type, String name, boolean isDefault) {
		return Store.I(Server.store().add("addresses", Store.row("userID", user, "type", type, "receiveName", name, "mobileNum", "13600000001",
				"district", "上海市 上海市 徐汇区", "address", "天平路 3 号", "zipCode", "200030", "isDefault", isDefault)), "id");
	}

	static void post(int reqType, String... kv) {
		String[] k = new String[kv.length / 2], v = new String[k.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = kv[2 * i];
			v[i] = kv[2 * i + 1];
		}
		HttpUtil.doPost(k, v, "http://203.0.113.10/main", reqType);
	}

	/** An order of buyer for the work, placed as the order screen places it, then paid (1), shipped (2) or closed (5). */
	static JsonObject order(String no, int buyer, int product, int address, int state) {
		JsonObject p = Server.store().get("products", product);
		String seller = Store.S(p, "userID");
		post(60, "order_id", no, "product_id", "" + product, "user_id", "" + buyer, "seller_id", seller, "address_id", "" + address, "order_msg", "",
				"order_price", Store.S(p, "price"));
		List<JsonObject> all = Server.store().all("orders");
		JsonObject o = all.get(all.size() - 1);
		if (state > 0) post(62, "order_id", no, "order_status", state == 5 ? "5" : "1");
		if (state == 2) post(63, "orderID", Store.S(o, "id"), "senderID", seller, "logistics", "顺丰速运", "sendOrder", "SF7788", "addressID", "0");
		return o;
	}

	static int state(JsonObject order) {
		return Store.I(order, "orderState");
	}
}
