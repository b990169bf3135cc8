/*
 * Covers the order lists of the buyer and the seller, an order's own page and shipping. The orders
 * are placed through PayTestBase.order, which posts to the server the way the app does. The tests
 * then drive the list rows, found by the work name they show, and check both the status texts and
 * the orderState in the store. The states seen here are 0 (unpaid), 1 (paid), 2 (shipped), 4
 * (received) and 5 (closed).
 */
package com.evvaria.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import com.evvaria.R;
import com.evvaria.bean.Order;
import com.evvaria.bean.User;
import com.evvaria.server.Server;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 25: my orders (the buyer) and my trades (the seller), an order's page, shipping. */
public class PayOrdersTest extends PayTestBase {

	/**
	 * The status text of the row whose work name contains work; fails if no laid-out row shows it.
	 */
	static String status(ListView lv, String work) {
		return text(work(lv, work), R.id.order_status_tv);
	}

	@Test
	public void myOrdersCancelDeleteTheClosedAndConfirmReceipt() {
		login("qingzhu", "123456");
		int addr = address(2, 1, "沈白", true);
		// Order A1 on product 1 (秋山图) is unpaid; A2 on product 3 (兰亭序临本) is shipped.
		JsonObject unpaid = order("A1", 2, 1, addr, 0), shipped = order("A2", 2, 3, addr, 2);
		ActivityController<ActivityMyOrder> c = start(ActivityMyOrder.class, null);
		ListView lv = rows(c.get(), 2);
		assertEquals("等待付款", status(lv, "秋山图"));
		work(lv, "秋山图").findViewById(R.id.cancel_btn).performClick();
		// Cancelling closes the order (state 5), and the list must refresh to show 交易关闭 before the
		// delete button is read.
		waitFor(() -> state(unpaid) == 5 && status(rows(c.get(), 2), "秋山图").equals("交易关闭"));
		lv = rows(c.get(), 2);
		View delete = work(lv, "秋山图").findViewById(R.id.delete_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deleting asks for confirmation; the positive button removes the order from the store.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> Server.store().all("orders").size() == 1);
		lv = rows(c.get(), 1);

		work(lv, "兰亭序临本").findViewById(R.id.confirm_receive_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Confirming receipt moves the shipped order to state 4.
		waitFor(() -> state(shipped) == 4);
		waitFor(() -> status(rows(c.get(), 1), "兰亭序临本").equals("交易成功"));

		tap(lv, work(lv, "兰亭序临本"));
		ActivityOrderDetail d = next(c.get());
		assertEquals("交易成功", text(d, R.id.status_tv));
		assertEquals("收货人: 沈白", text(d, R.id.receiver_tv));
		// Each of the four times must read as a label, a colon and a yyyy-MM-dd HH:mm time; the
		// failing text is used as the message.
		for (int id : new int[] { R.id.trade_time_tv, R.id.order_pay_time_tv, R.id.order_send_time_tv, R.id.order_deal_time_tv })
			assertTrue(text(d, id), text(d, id).matches(".+: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("卖家: 墨香斋", text(d, R.id.seller_tv));
		d.findViewById(R.id.connect_seller_btn).performClick();
		// The seller of product 3 is user 1, and contacting them hands their User on to the next
		// screen.
		assertEquals(1, ((User) nextIntent(d).getSerializableExtra("user")).getId());
		d.findViewById(R.id.call_btn).performClick();
		assertEquals("tel:13800000001", nextIntent(d).getDataString());
	}

	@Test
	public void theSellerShipsAndTheBuyerSeesIt() {
		login("moxiang", "123456");
		// An address of the seller, user 1, which the ship screen shows as the sender.
		address(1, 2, "墨香斋库房", true);
		JsonObject o = order("B1", 2, 1, address(2, 1, "沈白", true), 1);
		ActivityTrading t = start(ActivityTrading.class, null).get();
		ListView lv = rows(t, 1);
		assertEquals("买家已付款，待发货", status(lv, "秋山图"));
		work(lv, "秋山图").findViewById(R.id.send_goods_btn).performClick();
		final ActivitySendGoods s = next(t);
		waitFor(() -> text(s, R.id.sender_tv).contains("墨香斋库房"));
		type(s, R.id.logistics_company_et, "中通快递");
		type(s, R.id.send_order_num_et, "ZT2046");
		s.findViewById(R.id.confirm_send_btn).performClick();
		waitFor(s::isFinishing);
		// Shipping moves the paid order from state 1 to 2; the buyer then sees the company and
		// tracking number on the order's page.
		assertEquals(2, state(o));

		login("qingzhu", "123456");
		ActivityMyOrder my = start(ActivityMyOrder.class, null).get();
		lv = rows(my, 1);
		assertEquals("卖家已发货，待收货", status(lv, "秋山图"));
		tap(lv, work(lv, "秋山图"));
		ActivityOrderDetail d = next(my);
		assertEquals("物流公司: 中通快递", text(d, R.id.logistics_company_tv));
		assertTrue(text(d, R.id.send_order_tv).endsWith("ZT2046"));
		assertEquals("发货人: 墨香斋库房", text(d, R.id.sender_tv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.confirm_receive_btn).getVisibility());
	}

	@Test
	public void anOrdersPageCancelsThenDeletesIt() {
		login("qingzhu", "123456");
		JsonObject o = order("C1", 2, 4, address(2, 1, "沈白", true), 0);
		ActivityMyOrder my = start(ActivityMyOrder.class, null).get();
		ListView lv = rows(my, 1);
		tap(lv, 0);
		ActivityOrderDetail d = next(my);
		assertEquals("等待付款", text(d, R.id.status_tv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.pay_btn).getVisibility());
		d.findViewById(R.id.cancel_btn).performClick();
		// Cancelling from the order's page closes it there too and hides pay.
		waitFor(() -> state(o) == 5 && text(d, R.id.status_tv).equals("交易关闭"));
		assertEquals(View.GONE, d.findViewById(R.id.pay_btn).getVisibility());
		d.findViewById(R.id.delete_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(d::isFinishing);
		assertTrue(Server.store().all("orders").isEmpty());
	}

	@Test
	public void aReceivedOrderIsDeletedFromTheListAndFromItsPage() {
		login("qingzhu", "123456");
		int addr = address(2, 1, "沈白", true);
		order("D1", 2, 1, addr, 2);
		order("D2", 2, 3, addr, 2);
		// Both shipped orders are moved on through action 62, D1 to state 4 and D2 to state 3;
		// both must then offer delete, one from the list and one from its page.
		post(62, "order_id", "D1", "order_status", "4");
		post(62, "order_id", "D2", "order_status", "3");
		ActivityMyOrder my = start(ActivityMyOrder.class, null).get();
		ListView lv = rows(my, 2);
		work(lv, "秋山图").findViewById(R.id.delete_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> Server.store().all("orders").size() == 1);
		lv = rows(my, 1);
		tap(lv, work(lv, "兰亭序临本"));
		ActivityOrderDetail d = next(my);
		d.findViewById(R.id.delete_btn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(d::isFinishing);
		assertTrue(Server.store().all("orders").isEmpty());
	}

	@Test
	public void myOrdersComeInPagesOfTen() {
		login("zhiyuan", "123456");
		// Eleven orders, on products 1 to 5 in turn and with no address.
		for (int i = 0; i < 11; i++) order("P" + i, 4, 1 + i % 5, 0, 0);
		ActivityMyOrder my = start(ActivityMyOrder.class, null).get();
		// The first load shows ten rows; an idle scroll state asks for the next page, which brings
		// the count to 11.
		ListView lv = rows(my, 10);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The newest order, P10, is first and the oldest, P0, last, at position 10.
		assertEquals("P10", ((Order) rows(my, 11).getAdapter().getItem(0)).getOrderID());
		assertEquals("P0", ((Order) lv.getAdapter().getItem(10)).getOrderID());
	}

	@Test
	public void anUnparsableOrderListEndsItsLoading() throws Exception {
		login("qingzhu", "123456");
		List<ActivityMyOrder> my = new ArrayList<>();
		// Every reply is status 200 with the body x, which cannot be parsed as an order list; the
		// loading view must still be hidden afterwards.
		whileAnswering(200, "x", () -> my.add(start(ActivityMyOrder.class, null).get()));
		assertEquals(View.INVISIBLE, my.get(0).findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void aFailedAddressOrShippingKeepsTheShipScreen() throws Exception {
		login("moxiang", "123456");
		address(1, 2, "墨香斋库房", true);
		JsonObject o = order("B2", 2, 1, address(2, 1, "沈白", true), 1);
		ActivityTrading t = start(ActivityTrading.class, null).get();
		work(rows(t, 1), "秋山图").findViewById(R.id.send_goods_btn).performClick();
		List<ActivityController<ActivitySendGoods>> c = new ArrayList<>();
		// The ship screen is built while the server fails, so its sender address never loads and
		// tapping the sender bar opens nothing.
		whileFailing(() -> c.add(start(ActivitySendGoods.class, nextIntent(t))));
		ActivitySendGoods s = c.get(0).get();
		s.findViewById(R.id.sender_bar).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		c.get(0).pause().resume();
		waitFor(() -> text(s, R.id.sender_tv).contains("墨香斋库房"));
		type(s, R.id.logistics_company_et, "中通快递");
		type(s, R.id.send_order_num_et, "ZT2046");
		int toasts = ShadowToast.shownToastCount();
		// A failed shipping reply keeps the screen open, adds no toast and leaves the order paid
		// (state 1).
		whileFailing(() -> s.findViewById(R.id.confirm_send_btn).performClick());
		assertFalse(s.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(1, state(o));
	}
}
