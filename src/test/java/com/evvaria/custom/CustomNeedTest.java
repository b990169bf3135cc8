/*
 * Tests the custom-need flows: publishing with photos and a deposit order, the need list, a need's
 * page with bidding, paying the deposit and choosing the winning bid, plus failures. need() and
 * bid() write rows straight into Server.store(), as publishing and bidding store them, so each
 * test sets its own data. Screens are driven with AppTestBase helpers, and results are checked in
 * the store rows. The photo state kept in the static PhotoManager and Bimp is cleared by resetApp
 * between tests. A pick must finish, including its loader thread, before the next one starts.
 */
package com.evvaria.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import com.alipay.sdk.app.PayTask;
import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.bean.Release;
import com.evvaria.bean.User;
import com.evvaria.discovery.ActivityChat;
import com.evvaria.pay.ActivityMyOrder;
import com.evvaria.pay.ActivityOrderDetail;
import com.evvaria.pay.ActivityPay;
import com.evvaria.pay.ActivitySendGoods;
import com.evvaria.pay.ActivityTrading;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.upload.PhotoManager;
import com.evvaria.utils.Bimp;
import com.google.gson.JsonObject;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 26 to 28: publish a custom need, the need square and a need's page with bidding, choosing the winning bid. */
public class CustomNeedTest extends AppTestBase {

	/** A picture as the album hands it in: a file, then the picker's result for the screen. */
	private static void pick(ActivityController<ActivityRelease> c, String name) throws Exception {
		// The picture file is placed in the app's files directory.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		picture(f);
		// The screen is paused before the result is handed over and resumed afterwards, as when
		// returning from a real picker.
		c.pause();
		PhotoManager.getInstance().handleTakePhoto(2, Activity.RESULT_OK, f.getPath(), c.get());
		c.resume();
		// n is the number of pictures so far; the grid must then show n + 1 children, e.g. 2 after
		// the first pick.
		final int n = Bimp.drr.size();
		waitFor(() -> Bimp.max == n && ((GridView) c.get().findViewById(R.id.noScrollgridview)).getChildCount() == n + 1);
		waitForQuiet(); // the screen's loader thread ends; a user takes longer than that to pick the next
	}

	@Test
	public void publishANeedWithPhotosAndGoOnToTheDeposit() throws Exception {
		int me = login("zhiyuan", "123456").getId();
		MainActivity main = start(MainActivity.class, null).get();
		main.findViewById(R.id.upload_product_btn).performClick();
		popup().getContentView().findViewById(R.id.release_need_btn).performClick();
		ActivityController<ActivityRelease> c = start(ActivityRelease.class, nextIntent(main));
		ActivityRelease a = c.get();
		// Opening the help screen consumes that started intent, so the later nextIntent calls see
		// only the pay intent.
		ActivityCustomHelp help = open(a, R.id.help_Tv);
		assertEquals("定制帮助", text(help, R.id.title_tv));
		pick(c, "a1.jpg");
		pick(c, "a2.jpg");
		((Spinner) a.findViewById(R.id.need_type_spinner)).setSelection(2);
		type(a, R.id.width_EditText, "70");
		type(a, R.id.height_EditText, "140");
		type(a, R.id.need_EditText, "一幅行书对联");
		type(a, R.id.need_detail_EditText, "送给长辈的寿联");
		type(a, R.id.price_EditText, "880");
		a.findViewById(R.id.release_btn).performClick();
		// Only waits for the dialog, so the rows are already stored when the checks below run.
		dialog(); // published: pay the deposit now?

		List<JsonObject> needs = Server.store().where("needs", "userID", me);
		assertEquals(1, needs.size());
		JsonObject need = needs.get(0);
		assertEquals(3, Store.I(need, "type"));
		assertEquals("一幅行书对联", Store.S(need, "need"));
		// Counts only the images of kind 2, the need's pictures, which should number the two
		// picked.
		assertEquals(2, Server.store().where("images", "productID", Store.I(need, "id")).stream().filter(i -> Store.I(i, "kind") == 2).count());
		JsonObject order = Server.store().where("orders", "productID", Store.I(need, "id")).get(0);
		assertEquals(2, Store.I(order, "type"));

		ok();
		waitFor(() -> a.isFinishing());
		Intent pay = nextIntent(a);
		// The pay intent carries type 2 and the stored order's orderID.
		assertEquals(2, pay.getIntExtra("type", 1));
		assertEquals(Store.S(order, "orderID"), pay.getStringExtra("orderID"));
		ActivityPay p = start(ActivityPay.class, pay).get();
		assertTrue(text(p, R.id.product_name_tv).contains("一幅行书对联"));
		assertEquals("¥880.0", text(p, R.id.total_price_tv));
		// Without this flag the payment call answers unpaid.
		PayTask.setTestPaid(true);
		p.findViewById(R.id.pay_btn).performClick();
		// A successful payment moves the order to state 6.
		waitFor(() -> Store.I(order, "orderState") == 6);
	}

	/** A need as publishing stores it (28, pictures through 6 with type 2), with its deposit order in orderState (-1: none). */
	private static int need(int user, String text, int photos, int orderState) {
		int id = Store.I(Server.store().add("needs", Store.row("userID", user, "type", 2, "width", 50, "height", 90, "need", text,
				"needDetail", text + "，细节另议", "price", 1500.0, "releaseTime", Store.now())), "id");
		for (int i = 0; i < photos; i++)
			Server.store().add("images", Store.row("kind", 2, "productID", id, "imgPath", "need/" + id + "_" + i + ".jpg"));
		// A negative orderState stores no order; otherwise the order id is "T" plus the need id,
		// with sellerID 0.
		if (orderState >= 0)
			Server.store().add("orders", Store.row("orderID", "T" + id, "productID", id, "userID", user, "sellerID", 0, "orderPrice", 1500.0,
					"type", 2, "orderState", orderState, "orderMsg", "", "createTime", Store.now()));
		return id;
	}

	private static void bid(int need, int user, String desc) {
		Server.store().add("bids", Store.row("needID", need, "userID", user, "desc", desc, "bidTime", Store.now()));
	}

	/** The text of the view id in the row at position, as the adapter makes the row. */
	private static String shown(ListView lv, int position, int id) {
		// Builds a fresh row from the adapter, so it works for positions that are not on screen.
		return text(lv.getAdapter().getView(position, null, lv), id);
	}

	/** Types the bid's one line into the bid dialog and confirms. */
	private static void sendBid(ActivityNeedDetail d, String desc) {
		d.findViewById(R.id.bid_btn).performClick();
		answer(desc);
	}

	@Test
	public void theSquareANeedsPageBiddingTwiceAndChatWithThePoster() {
		int poster = login("danqing", "123456").getId();
		int id = need(poster, "临摹一幅清明上河图局部", 2, -1);
		need(poster, "题写店名匾额", 0, -1);
		bid(id, 1, "二十年工笔经验");
		// The second login replaces the poster as the current user.
		int me = login("qingzhu", "123456").getId();

		ActivityNeedList list = start(ActivityNeedList.class, null).get();
		final ListView lv = list(list);
		waitFor(() -> count(lv) == 2);
		// Newest first, so the second need is at 0 and the one with photos at 1.
		assertEquals("题写店名匾额", shown(lv, 0, R.id.tv_need));
		shadowOf(lv).performItemClick(1);
		final ActivityNeedDetail d = next(list);
		assertEquals("需求 : 临摹一幅清明上河图局部", text(d, R.id.need_desc_tv));
		assertEquals("丹青装裱", text(d, R.id.username_tv));
		GridView photos = (GridView) d.findViewById(R.id.noScrollgridview);
		assertEquals(2, photos.getAdapter().getCount());
		shadowOf(photos).performItemClick(1);
		Intent photo = nextIntent(d);
		assertEquals(1, photo.getIntExtra("index", 0));
		assertEquals("http://203.0.113.1/res?f=need/" + id + "_1.jpg", photo.getStringArrayListExtra("urllist").get(1));
		// The one seeded bid gives a count of 1 before this user bids.
		waitFor(() -> text(d, R.id.bid_artist_tv).equals("已投标艺术家(1)"));

		sendBid(d, "擅长宋代风俗画");
		waitFor(() -> "投标成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> text(d, R.id.bid_artist_tv).equals("已投标艺术家(2)"));
		ListView bids = (ListView) d.findViewById(R.id.bid_lv);
		// The new bid follows the seeded one, at index 1.
		assertEquals("擅长宋代风俗画", shown(bids, 1, R.id.bid_desc_tv));

		sendBid(d, "再投一次");
		waitFor(() -> "您已经投过标了".equals(ShadowToast.getTextOfLatestToast()));
		// The second bid is refused, so the store still holds one bid by this user.
		assertEquals(1, Server.store().where("bids", "userID", me).size());

		d.findViewById(R.id.chat_bar).performClick();
		Intent chat = nextIntent(d);
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(poster, ((User) chat.getSerializableExtra("user")).getId());
	}

	@Test
	public void thePosterPaysTheDepositFromTheOrderThenChoosesTheWinningBid() {
		int poster = login("danqing", "123456").getId();
		// orderState 0 gives the need an unpaid deposit order.
		int id = need(poster, "为书房画一幅竹石图", 0, 0);
		bid(id, 2, "竹石是我的专长");
		bid(id, 4, "三周内交稿");

		ActivityController<ActivityMyOrder> oc = start(ActivityMyOrder.class, null);
		ActivityMyOrder orders = oc.get();
		final ListView lv = list(orders);
		waitFor(() -> count(lv) == 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.pay_btn).performClick();
		ActivityPay p = next(orders);
		assertTrue(text(p, R.id.product_name_tv).contains("为书房画一幅竹石图"));
		assertEquals("¥1500.0", text(p, R.id.total_price_tv));
		PayTask.setTestPaid(true);
		p.findViewById(R.id.pay_btn).performClick();
		JsonObject order = Server.store().where("orders", "productID", id).get(0);
		waitFor(() -> Store.I(order, "orderState") == 6);
		// Pausing and resuming reloads the orders, so the row now offers bid selection.
		oc.pause().resume();
		waitFor(() -> lv.getAdapter().getView(0, null, lv).findViewById(R.id.confirm_bid_btn).getVisibility() == View.VISIBLE);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("定制: (2人投标)", text(row, R.id.user_name_tv));
		row.findViewById(R.id.confirm_bid_btn).performClick();
		ActivitySelectBid select = next(orders);
		final ListView bids = list(select);
		waitFor(() -> count(bids) == 2);
		// Item 1 is the bid by user 4, who becomes the order's seller.
		shadowOf(bids).performItemClick(1);
		AlertDialog dlg = dialog();
		assertTrue(shadowOf(dlg).getMessage().toString().contains("\"纸鸢画材\""));
		ok();
		waitFor(() -> select.isFinishing());
		assertEquals("选择投标人成功", ShadowToast.getTextOfLatestToast());
		// Choosing a bid sets the order to state 1 with that bidder as sellerID.
		assertEquals(1, Store.I(order, "orderState"));
		assertEquals(4, Store.I(order, "sellerID"));
		// back on the order list: the winner in place of the bid count
		oc.pause().resume();
		waitFor(() -> shown(lv, 0, R.id.user_name_tv).equals("中标艺术家: 纸鸢画材"));
	}

	@Test
	public void choosingOnAnOrderThatIsGoneKeepsTheScreen() {
		int poster = login("moxiang", "123456").getId();
		int id = need(poster, "写一幅福字", 0, 6);
		bid(id, 3, "可以");
		Release release = new Release();
		release.setId(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectBid.class).putExtra("release", release)
				.putExtra("orderID", "T" + id);
		final ActivitySelectBid select = start(ActivitySelectBid.class, intent).get();
		final ListView bids = list(select);
		waitFor(() -> count(bids) == 1);
		// With every order removed, the server answers the choice with 0.
		Server.store().all("orders").clear();
		shadowOf(bids).performItemClick(0);
		// The count is taken before confirming, so any new toast would show up as a difference.
		int toasts = ShadowToast.shownToastCount();
		ok();
		waitForQuiet(); // the reply (0) has come back

		assertFalse(select.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void releaseRefusesAMissingSizeOrPriceAndPublishesWithoutPhotos() {
		int me = login("moxiang", "123456").getId();
		final ActivityRelease a = start(ActivityRelease.class, null).get();
		type(a, R.id.need_EditText, "扇面小楷");
		type(a, R.id.width_EditText, "30");
		type(a, R.id.price_EditText, "300");
		// A width without a height is refused with the size toast first.
		a.findViewById(R.id.release_btn).performClick();
		assertEquals("请输入尺寸", ShadowToast.getTextOfLatestToast());
		type(a, R.id.height_EditText, "20");
		type(a, R.id.price_EditText, "");
		a.findViewById(R.id.release_btn).performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		// Neither refusal stores a need.
		assertTrue(Server.store().where("needs", "userID", me).isEmpty());

		type(a, R.id.price_EditText, "300");
		a.findViewById(R.id.release_btn).performClick();
		dialog(); // published: pay the deposit now?
		JsonObject need = Server.store().where("needs", "userID", me).get(0);
		assertEquals(30, Store.I(need, "width"));
		// Publishing without photos still creates one deposit order.
		assertEquals(1, Server.store().where("orders", "productID", Store.I(need, "id")).size());
	}

	@Test
	public void theSquarePagesByTenAndTellsWhoPaidTheDeposit() {
		// Users cycle through 2, 3, 4 and 1. Only need 11 has an order, in state 5.
		for (int i = 1; i <= 11; i++) need(1 + i % 4, "需求" + i, 0, i == 11 ? 5 : -1);
		need(2, "已付定金的需求", 0, 6);
		ActivityNeedList list = start(ActivityNeedList.class, null).get();
		final ListView lv = list(list);
		waitFor(() -> count(lv) == 10);
		// The need stored last is newest, so it is at row 0.
		assertEquals("已付定金的需求", shown(lv, 0, R.id.tv_need));
		assertEquals("已交定金", shown(lv, 0, R.id.price_state_tv));
		// Row 1 is need 11, whose order in state 5 gets the same label as row 2, which has no
		// order; only state 6 gets the other label.
		assertEquals("未交定金", shown(lv, 1, R.id.price_state_tv));
		assertEquals("未交定金", shown(lv, 2, R.id.price_state_tv));
		assertEquals("国画", shown(lv, 0, R.id.type_tv));
		// The date shown is the first 10 characters of the stored time.
		assertEquals(Store.now().substring(0, 10), shown(lv, 0, R.id.tv_time));

		dragUpUntil(lv, () -> count(lv) == 12);
		// The second page brings the oldest need, last at index 11.
		assertEquals("需求1", shown(lv, 11, R.id.tv_need));
	}

	@Test
	public void aPictureGoneBeforeItLoadsIsDroppedAndTheNextLoads() throws Exception {
		login("moxiang", "123456");
		ActivityController<ActivityRelease> c = start(ActivityRelease.class, null);
		File gone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg");
		picture(gone);
		c.pause();
		PhotoManager.getInstance().handleTakePhoto(2, Activity.RESULT_OK, gone.getPath(), c.get());
		// The file is removed between handing the result over and the screen reading it.
		gone.delete(); // gone from the album before the screen reads it
		c.resume();
		waitForQuiet();
		pick(c, "b1.jpg");
		// Only the later picture was loaded.
		assertEquals(1, Bimp.bmp.size());
	}

	@Test
	public void withoutItsAddressReleaseTakesNoTapAndAFailedOrderIsNotShownAsPublished() throws Exception {
		int me = login("moxiang", "123456").getId();
		List<ActivityController<ActivityRelease>> c = new ArrayList<>();
		// Started while every request fails, so the screen never gets its address.
		whileFailing(() -> c.add(start(ActivityRelease.class, null)));
		ActivityRelease a = c.get(0).get();
		a.findViewById(R.id.receiver_bar).performClick();
		// Without the address, the receiver bar starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.width_EditText, "30");
		type(a, R.id.height_EditText, "20");
		type(a, R.id.price_EditText, "300");
		a.findViewById(R.id.release_btn).performClick();
		waitForQuiet();
		// Release does nothing either, so no need is stored.
		assertTrue(Server.store().where("needs", "userID", me).isEmpty());

		// Resuming against the working server loads the address, so release proceeds.
		c.get(0).pause().resume();
		waitForQuiet();
		a.findViewById(R.id.release_btn).performClick();
		// waitFor is not used here because it would run the main looper, which would read the
		// reply and ask for the order from the working server.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Thread-")))
			Thread.sleep(10); // the need is stored; its order is asked once the screen reads the reply
		// Only now is the reply read, so the order request meets the failing server.
		whileFailing(() -> idle());
		assertEquals(1, Server.store().where("needs", "userID", me).size());
		// The need is stored but the spinner stays and the screen does not finish.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(a.isFinishing());
	}

	@Test
	public void aNeedsOrderOpensForItsPosterAndItsArtistShipsIt() {
		int poster = login("danqing", "123456").getId();
		int id = need(poster, "画一幅荷花", 0, -1);
		// Creates the order as another user's app would, with type 2 and no seller yet.
		post(60, "order_id", "N1", "product_id", "" + id, "user_id", "" + poster, "seller_id", "0", "address_id", "0", "order_msg", "",
				"order_price", "800", "type", "2");
		ActivityMyOrder my = start(ActivityMyOrder.class, null).get();
		ListView lv = list(my);
		waitFor(() -> count(lv) == 1);
		shadowOf(lv).performItemClick(0);
		ActivityOrderDetail d = next(my);
		assertEquals("画一幅荷花", text(d, R.id.product_name_tv));
		d.findViewById(R.id.pay_btn).performClick();
		Intent pay = nextIntent(d);
		assertEquals(2, pay.getIntExtra("type", 1));
		assertEquals(id, ((Release) pay.getSerializableExtra("release")).getId());

		// Sets the seller to 4 and the status to 1; the user logged in next then sees the order in
		// the trading list.
		post(62, "order_id", "N1", "order_status", "1", "seller_id", "4");
		login("zhiyuan", "123456");
		ActivityTrading t = start(ActivityTrading.class, null).get();
		ListView tl = list(t);
		waitFor(() -> count(tl) == 1);
		tl.getAdapter().getView(0, null, tl).findViewById(R.id.send_goods_btn).performClick();
		ActivitySendGoods s = next(t);
		type(s, R.id.logistics_company_et, "顺丰速运");
		type(s, R.id.send_order_num_et, "SF1");
		// Lets the shipping screen finish its own loading before confirming.
		waitForQuiet();
		s.findViewById(R.id.confirm_send_btn).performClick();
		waitFor(s::isFinishing);
		// Shipping moves the order to state 2.
		assertEquals(2, Store.I(Server.store().all("orders").get(0), "orderState"));
	}

	@Test
	public void aCancelledCameraStoringNoPictureAddsNothing() {
		login("moxiang", "123456");
		ActivityRelease a = start(ActivityRelease.class, null).get();
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// The first cell of the empty grid opens the photo popup.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popup().getContentView().findViewById(R.id.take_photo_btn).performClick();
		pick(a, MediaStore.ACTION_IMAGE_CAPTURE, false);
		waitForQuiet();
		// The cancelled camera left the grid with its single cell.
		assertEquals(1, grid.getCount());
	}
}
