/*
 * Tests my shop: opening a shop from the me tab, the shop info form with its map position, the
 * main picture and the album. `myShop` seeds a POI row owned by a freshly logged-in user and
 * starts my shop. It waits until `LoginManager` reports that shop's id, so every later step runs
 * against a found shop. The tests then check the `pois`, `shops` and `images` tables and the
 * uploaded files. One test also checks that logging out hands neither the shop nor the avatar to
 * the next user.
 */
package com.evvaria.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.clip.ClipActivity;
import com.evvaria.location.LocationActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.setting.ActivityInfoUpload;
import com.evvaria.setting.ActivityMyInfo;
import com.evvaria.setting.ActivityMyShop;
import com.evvaria.setting.ActivityShopAlbum;
import com.evvaria.upload.PhotoManager;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 20: my shop, its info with a map position, its main picture and its album. */
public class ShopMyShopTest extends ShopTestBase {
	/**
	 * The id of the POI row `myShop` created, which is also the shop id.
	 */
	private int shopId;

	/** A user of no seed whose shop is at 0,0 (as opening one leaves it), on my shop once it found the shop. */
	private ActivityController<ActivityMyShop> myShop() {
		// The POI sits at 0,0, owned by the newly logged-in user, with service type 3 and the
		// contact fields the form later shows.
		shopId = Store.I(poi("105488", "砚墨斋", 0, 0, "user_id", loggedIn("yanmo"), "service_type", 3, "connect_person", "严",
				"contact", "13911112222", "net_connect", "yanmo_wx", "other_name", "砚墨"), "id");
		ActivityController<ActivityMyShop> c = start(ActivityMyShop.class, null);
		// My shop finds the shop asynchronously; until then its bars act as if there were none.
		waitFor(() -> LoginManager.getInstance().getShopID() == shopId);
		return c;
	}

	@Test
	public void openShopFromMeTab() {
		int user = loggedIn("yanmo");
		final ActivityMyShop shop = fromTab(R.id.rb_setting, R.id.my_shop_bar);
		// The open-shop bar shows when the user has no shop.
		waitFor(() -> shop.findViewById(R.id.to_shop_bar).getVisibility() == View.VISIBLE);
		for (int bar : new int[] { R.id.main_pic_bar, R.id.shop_info_bar, R.id.album_bar }) {
			// Clearing the toast before each tap makes every bar prove its own refusal.
			ShadowToast.reset();
			shop.findViewById(bar).performClick();
			assertEquals("您还没有开通店铺", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(shop).getNextStartedActivity());

		shop.findViewById(R.id.to_shop_btn).performClick();
		waitFor(() -> !Server.store().all("shops").isEmpty());
		// Opening creates a POI for this user in geotable 105488.
		JsonObject poi = Server.store().all("pois").stream().filter(p -> Store.I(p, "user_id") == user).findFirst().get();
		assertEquals("105488", Store.S(poi, "geotable_id"));
		JsonObject opened = Server.store().all("shops").get(0);
		// The shop row reuses the POI's id and records the user.
		assertEquals(Store.I(poi, "id"), Store.I(opened, "id"));
		assertEquals(user, Store.I(opened, "userID"));
		// Once opened, the open-shop bar hides and the album bar starts the album screen.
		assertEquals(View.GONE, shop.findViewById(R.id.to_shop_bar).getVisibility());
		shop.findViewById(R.id.album_bar).performClick();
		assertEquals(ActivityShopAlbum.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLogoutLeavesNoShopOrPictureToTheNextUser() {
		myShop();
		ActivityMyInfo info = start(ActivityMyInfo.class, null).get();
		info.findViewById(R.id.head_bar).performClick();
		popup().getContentView().findViewById(R.id.take_photo_btn).performClick();
		pick(info, MediaStore.ACTION_IMAGE_CAPTURE, true);
		ClipActivity clip = next(info);
		clip.findViewById(R.id.photo_bt_OK).performClick();
		// The crop is done only once `PhotoManager` holds the head bitmap.
		waitFor(() -> PhotoManager.getInstance().getHeadBitmap() != null);
		Bitmap head = PhotoManager.getInstance().getHeadBitmap();
		info.findViewById(R.id.logout_btn).performClick();

		// A different user logs in after the logout.
		loggedIn("lanxi");
		MainActivity main = mainTab(R.id.rb_setting).get();
		Drawable shown = ((ImageView) main.findViewById(R.id.login_btn)).getDrawable();
		// Passes if the shown drawable is not a bitmap, or is a bitmap other than the previous
		// user's head.
		assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == head);
		final ActivityMyShop shop = open(main, R.id.my_shop_bar);
		waitFor(() -> shop.findViewById(R.id.to_shop_bar).getVisibility() == View.VISIBLE);
		shop.findViewById(R.id.shop_info_bar).performClick();
		// The new user has no shop, so the info bar must refuse and start nothing.
		assertEquals("您还没有开通店铺", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shop).getNextStartedActivity());
	}

	@Test
	public void shopInfoWithMapPosition() {
		ActivityMyShop my = myShop().get();
		final ActivityInfoUpload form = open(my, R.id.shop_info_bar);
		// The form shows its content only after the POI has loaded.
		waitFor(() -> form.findViewById(R.id.content_scrollview).getVisibility() == View.VISIBLE);
		assertEquals("砚墨斋", text(form, R.id.merchant_name_EditText));
		assertEquals("yanmo_wx", text(form, R.id.qq_weixin_EditText));
		Spinner types = form.findViewById(R.id.service_type_spinner);
		assertEquals(4, types.getCount());
		// The spinner has four service types, and the stored type 3 is selected.
		assertEquals(3, types.getSelectedItemPosition());
		form.findViewById(R.id.send_Tv).performClick();
		// An unmarked position is refused before any other check.
		assertEquals("请先在地图上标注位置", ShadowToast.getTextOfLatestToast());

		type(form, R.id.connect_person_EditText, "严先生");
		// Sets the device location the map screen will report.
		setLocation(116.32, 39.99);
		final LocationActivity map = open(form, R.id.mark_map_bar);
		waitFor(() -> map.findViewById(R.id.use_location_btn).getVisibility() == View.VISIBLE);
		assertTrue(text(map, R.id.location_tv).contains("116.32"));
		// Using the location returns to a new form that shows the mark and still holds the typed
		// contact person.
		final ActivityInfoUpload back = open(map, R.id.use_location_btn);
		assertEquals("(已标注)", text(back, R.id.marked_textView));
		assertEquals("严先生", text(back, R.id.connect_person_EditText));
		((Spinner) back.findViewById(R.id.service_type_spinner)).setSelection(1);
		back.findViewById(R.id.send_Tv).performClick();
		waitFor(() -> back.isFinishing());
		JsonObject poi = Server.store().get("pois", shopId);
		// The location is stored as longitude then latitude, and fields not changed on the form,
		// such as other_name, keep their values.
		assertEquals("[116.32,39.99]", poi.get("location").toString());
		assertEquals("严先生", Store.S(poi, "connect_person"));
		assertEquals(1, Store.I(poi, "service_type"));
		assertEquals("砚墨", Store.S(poi, "other_name"));
	}

	@Test
	public void emptyFieldsAreRefused() {
		JsonObject shop = poi("105488", "砚墨斋", 0, 0, "user_id", loggedIn("yanmo"));
		// the form as the map screen hands it back
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityInfoUpload.class).putExtra("from_location", 1);
		// Every passed field is set to "39", so only the field blanked in each round is empty.
		for (String k : new String[] { "longitude", "latitude", "title", "connect_person", "contact", "net_connect" }) i.putExtra(k, "39");
		// The shop id is passed as a string.
		i.putExtra("id", Store.I(shop, "id") + "");
		int[] fields = { R.id.merchant_name_EditText, R.id.connect_person_EditText, R.id.contact_EditText, R.id.qq_weixin_EditText };
		// `tips[k]` is the toast expected when `fields[k]` is blank; the two arrays must stay in
		// the same order.
		String[] tips = { "请输入商户名称", "请输入联系人", "请输入联系电话", "请输入QQ/微信" };
		for (int k = 0; k < fields.length; k++) {
			// A fresh form in each round, so only one field is blank at a time.
			ActivityInfoUpload form = start(ActivityInfoUpload.class, i).get();
			type(form, fields[k], "");
			form.findViewById(R.id.send_Tv).performClick();
			assertEquals(tips[k], ShadowToast.getTextOfLatestToast());
			waitForQuiet();
			assertFalse(form.isFinishing());
		}
		// The POI's longitude is still 0, so no refused send was saved.
		assertEquals(0, Server.store().get("pois", Store.I(shop, "id")).getAsJsonArray("location").get(0).getAsDouble(), 0);
	}

	@Test
	public void mainPicture() {
		ActivityController<ActivityMyShop> c = myShop();
		final ActivityMyShop my = c.get();
		final ImageView img = my.findViewById(R.id.main_pic_img);
		// Waits for the current main picture to load before replacing it.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		my.findViewById(R.id.main_pic_bar).performClick();
		popup().getContentView().findViewById(R.id.choose_photo_btn).performClick();
		pick(my, Intent.ACTION_PICK, true);
		ClipActivity clip = next(my);
		clip.findViewById(R.id.photo_bt_OK).performClick();
		// The upload is named after the shop id; shop 7, for example, gives
		// `shopmain/shop_main_7.JPEG`.
		String file = "shopmain/shop_main_" + shopId + ".JPEG";
		waitFor(() -> Server.store().files.containsKey(file));
		assertTrue(Server.store().files.get(file).length > 0);
		c.pause().resume();
		// After a resume the image view shows the bitmap `PhotoManager` kept from the crop.
		assertSame(PhotoManager.getInstance().getShopMainBitmap(), ((BitmapDrawable) img.getDrawable()).getBitmap());
	}

	@Test
	public void album() {
		ActivityMyShop my = myShop().get();
		// One stored picture plus the add cell make the two cells awaited below.
		Server.store().add("images", Store.row("kind", 3, "shopID", shopId, "productID", 0, "imgPath", "shop/old.jpg"));
		ActivityShopAlbum album = open(my, R.id.album_bar);
		final GridView grid = album.findViewById(R.id.album_noScrollgridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// the last cell adds a picture from the camera; a cancelled camera adds nothing
		for (boolean ok : new boolean[] { false, true }) {
			// Lays out the grid's cells so `getChildAt` can return them.
			shadowOf(grid).populateItems();
			// The last position is always the add cell.
			grid.performItemClick(grid.getChildAt(1), grid.getAdapter().getCount() - 1, 0);
			popup().getContentView().findViewById(R.id.take_photo_btn).performClick();
			pick(album, MediaStore.ACTION_IMAGE_CAPTURE, ok);
			// A cancelled camera adds nothing, so there is nothing to wait for.
			waitFor(() -> !ok || grid.getAdapter().getCount() == 3);
		}
		// The old picture and the new one; the new one's file must have been uploaded.
		List<JsonObject> images = Server.store().where("images", "shopID", shopId);
		assertEquals(2, images.size());
		assertTrue(Server.store().files.containsKey(Store.S(images.get(1), "imgPath")));
		// a tap on a picture deletes it once confirmed
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ok();
		waitFor(() -> Server.store().where("images", "shopID", shopId).size() == 1);
		// The remaining row is the newly added picture, and the grid is back to one picture plus
		// the add cell.
		assertEquals(Store.I(images.get(1), "id"), Store.I(Server.store().where("images", "shopID", shopId).get(0), "id"));
		assertEquals(2, grid.getAdapter().getCount());
	}
}
