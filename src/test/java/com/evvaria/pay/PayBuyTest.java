/*
 * Covers buying a work and paying for it. buy opens a product's detail screen, taps buy and starts
 * the order confirm screen from the intent it fired. pay taps pay and returns the toast that
 * follows. The Alipay and WeChat test flags, PayTask.setTestPaid and WXAPIFactory.setTestPaid,
 * decide whether a payment succeeds; until a test sets one, paying yields the user-cancelled
 * toast. Other tests check that a failed order reply or a missing address leaves the confirm
 * screen in place, and that a double tap posts one order.
 */
package com.evvaria.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.alipay.sdk.app.PayTask;
import com.evvaria.R;
import com.evvaria.bean.Product;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 24: buying a work and paying for it. */
public class PayBuyTest extends PayTestBase {

	static ActivityController<ActivityOrderConfirm> buy(int product) {
		// The product row from the store is turned into the Product the detail screen expects as
		// its extra.
		Product p = new Gson().fromJson(Server.store().get("products", product), Product.class);
		ProductDetailActivity detail = start(ProductDetailActivity.class, new Intent().putExtra("product", p)).get();
		detail.findViewById(R.id.go_to_buy_btn).performClick();
		return start(ActivityOrderConfirm.class, nextIntent(detail));
	}

	/** Taps pay; the toast of the billing stand-in's answer. */
	static String pay(ActivityPay pay) {
		// Clearing earlier toasts makes the wait below end only on a toast caused by this tap.
		ShadowToast.reset();
		pay.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void buyAWorkAndPayWithAlipay() {
		login("qingzhu", "123456");
		address(2, 1, "沈白", true);
		address(2, 1, "沈青", false);
		ActivityController<ActivityOrderConfirm> c = buy(5);
		final ActivityOrderConfirm confirm = c.get();
		// The default address, 沈白, is filled in first.
		waitFor(() -> text(confirm, R.id.receiver_tv).contains("沈白"));
		assertEquals("山居", text(confirm, R.id.product_name_tv));
		assertEquals("¥900.0", text(confirm, R.id.total_price_bottom_tv));
		ActivityAddressList list = open(confirm, R.id.receiver_bar);
		ListView lv = rows(list, 2);
		// Picking 沈青 from the list closes the list; the pause and resume then bring the confirm
		// screen back so it shows the new pick.
		tap(lv, row(lv, R.id.user_name_tv, "沈青"));
		assertTrue(list.isFinishing());
		c.pause().resume();
		waitFor(() -> text(confirm, R.id.receiver_tv).contains("沈青"));
		type(confirm, R.id.message_et, "请用木框包装");
		confirm.findViewById(R.id.confirm_btn).performClick();
		waitFor(confirm::isFinishing);
		// The first order in the store, which must carry the message and the address picked, not
		// the default.
		JsonObject order = Server.store().get("orders", 1);
		assertEquals("请用木框包装", Store.S(order, "orderMsg"));
		assertEquals("沈青", Store.S(order.getAsJsonObject("address"), "receiveName"));

		ActivityPay pay = next(confirm);
		assertEquals("¥900.0", text(pay, R.id.total_price_tv));
		// No test flag is set yet, so the payment is reported as cancelled and the order stays at
		// state 0, unpaid.
		assertEquals(pay.getString(R.string.user_cancel_pay), pay(pay));
		assertEquals(0, state(order));
		PayTask.setTestPaid(true);
		pay(pay);
		waitFor(pay::isFinishing);
		// With the flag set, paying moves the order to state 1 and stamps a pay time.
		assertEquals(1, state(order));
		assertFalse(Store.S(order, "payTime").isEmpty());
		ActivityMyOrder orders = next(pay);
	}

	@Test
	public void payAnUnpaidOrderFromMyOrdersWithWeChat() {
		login("danqing", "123456");
		// An unpaid order W1 for user 3 on product 2, shown in My orders as 向日葵.
		JsonObject order = order("W1", 3, 2, address(3, 1, "丹青", true), 0);
		ActivityMyOrder my = start(ActivityMyOrder.class, null).get();
		work(rows(my, 1), "向日葵").findViewById(R.id.pay_btn).performClick();
		ActivityPay pay = next(my);
		pay.findViewById(R.id.weixinpay_bar).performClick();
		assertEquals(pay.getString(R.string.user_cancel_pay), pay(pay));
		WXAPIFactory.setTestPaid(true);
		pay.findViewById(R.id.pay_btn).performClick();
		waitFor(pay::isFinishing);
		assertEquals(1, state(order));
	}

	@Test
	public void aFailedOrderReplyStaysOnTheOrderScreen() throws Exception {
		login("zhiyuan", "123456");
		address(4, 1, "纸鸢", true);
		final ActivityOrderConfirm confirm = buy(1).get();
		waitFor(() -> text(confirm, R.id.receiver_tv).contains("纸鸢"));
		whileFailing(() -> confirm.findViewById(R.id.confirm_btn).performClick());
		assertFalse(confirm.isFinishing());
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	@Test
	public void withoutItsAddressTheOrderScreenTakesNoTapAndAConfirmPostsOnce() throws Exception {
		login("zhiyuan", "123456");
		address(4, 1, "纸鸢", true);
		List<ActivityController<ActivityOrderConfirm>> c = new ArrayList<>();
		List<Throwable> crashes = new ArrayList<>();
		// Uncaught exceptions from any thread are collected instead of ending the run, so a crash
		// caused by a tap on the half-loaded screen shows up in the assertion below.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// The confirm screen is built while the server fails, so it has no address; the taps
			// on the receiver bar and confirm must then do nothing and throw nothing.
			whileFailing(() -> c.add(buy(1)));
			ActivityOrderConfirm confirm = c.get(0).get();
			confirm.findViewById(R.id.receiver_bar).performClick();
			confirm.findViewById(R.id.confirm_btn).performClick();
			waitForQuiet();
			assertEquals("[]", crashes.toString());
			assertNull(shadowOf(confirm).getNextStartedActivity());
			// Resuming reloads the address once the server answers again.
			c.get(0).pause().resume();
			waitFor(() -> text(confirm, R.id.receiver_tv).contains("纸鸢"));
			View btn = confirm.findViewById(R.id.confirm_btn);
			for (int i = 0; i < 2; i++) { // a quick double tap
				long t = SystemClock.uptimeMillis();
				// A down and an up 50 ms apart make one tap; two such taps with an idle in between
				// must still post only one order.
				btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
				btn.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
				idle();
			}
			waitFor(confirm::isFinishing);
			waitForQuiet();
			assertEquals(1, Server.store().all("orders").size());
		} finally {
			// Restores the default handler so later tests are not affected by this collector.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
