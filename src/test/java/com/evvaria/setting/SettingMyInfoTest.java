/*
 * Tests the my-info screen reached from the me tab. It loads the logged-in user's fields, saves
 * edits through dialogs, picks a home place level by level, and crops and uploads an avatar.
 * `stored` reads a user row back from the server store to confirm what was saved. `edit` and
 * `camera` wrap the tap sequences that open a field dialog or the picture menu. The last tests
 * check that an unloaded profile opens no dialog on a tap, and that a failed edit keeps the old
 * value both on screen and in the logged-in user.
 */
package com.evvaria.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.clip.ClipActivity;
import com.evvaria.bean.User;
import com.evvaria.login.LoginManager;
import com.evvaria.place.ActivityPlaceList;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.upload.PhotoManager;
import com.evvaria.utils.SharePrefUtil;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: my info from the me tab: its fields, the home place, the avatar, the artist application. */
public class SettingMyInfoTest extends AppTestBase {

	/**
	 * Reads one field of user row `user` as a string, to prove what the server saved.
	 */
	static String stored(int user, String key) {
		return Store.S(Server.store().get("users", user), key);
	}

	/** Types value into the field dialog of bar and taps its OK. */
	static void edit(Activity info, int bar, String value) {
		info.findViewById(bar).performClick();
		answer(value);
	}

	@Test
	public void myInfoLoadsAndSavesEachFieldAndThePlace() {
		login("qingzhu", "123456");
		final ActivityMyInfo info = fromTab(R.id.rb_setting, R.id.login_bar);
		// The profile arrives asynchronously, so wait for the nickname before editing.
		waitFor(() -> text(info, R.id.nickname_TextView).equals("青竹画室"));
		assertEquals("女", text(info, R.id.sex_TextView));
		assertEquals("31", text(info, R.id.age_TextView));

		edit(info, R.id.nickname_bar, "竹影");
		waitFor(() -> text(info, R.id.nickname_TextView).equals("竹影"));
		edit(info, R.id.age_bar, "33");
		waitFor(() -> text(info, R.id.age_TextView).equals("33"));
		info.findViewById(R.id.sex_bar).performClick();
		// Item 1 of the sex dialog is 男, which the server stores as "1".
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> text(info, R.id.sex_TextView).equals("男"));
		// User 2 is the logged-in user.
		assertEquals("竹影 33 1", stored(2, "nickname") + " " + stored(2, "age") + " " + stored(2, "sex"));

		final ActivityPlaceList place = open(info, R.id.from_place_bar);
		// Taps province, city and district; the last tap saves the address with the three names
		// joined by spaces.
		tapPlaces(place, "上海市", "上海市", "黄浦区");
		waitFor(() -> place.isFinishing());
		assertEquals("上海市 上海市 黄浦区", stored(2, "address"));
		// Finishing the place list starts a fresh my-info screen, which must show the saved place
		// and earlier edits.
		final ActivityMyInfo again = next(place);
		waitFor(() -> text(again, R.id.from_place_TextView).equals("上海市 上海市 黄浦区"));
		assertEquals("竹影", text(again, R.id.nickname_TextView));
		assertEquals("男", text(again, R.id.sex_TextView));
	}

	@Test
	public void emptyAlipayIsRefusedAndPlaceListBackGoesUpSavingNothing() {
		login("danqing", "123456");
		final ActivityMyInfo info = fromTab(R.id.rb_setting, R.id.login_bar);
		waitFor(() -> text(info, R.id.nickname_TextView).equals("丹青装裱"));
		// An empty alipay value is refused with a toast, and the stored value stays "".
		edit(info, R.id.alipay_bar, "");
		waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		edit(info, R.id.weixin_bar, "dq_wx");
		waitFor(() -> text(info, R.id.weixin_tv).equals("dq_wx"));
		assertEquals("", stored(3, "alipay"));

		ActivityPlaceList place = open(info, R.id.from_place_bar);
		tapPlaces(place, "上海市");
		// After one tap the title shows the chosen province.
		assertEquals("上海市", text(place, R.id.title_tv));
		// The first back steps up one level to the top list rather than closing.
		place.onBackPressed();
		assertEquals("选择地区", text(place, R.id.title_tv));
		assertFalse(place.isFinishing());
		// Back at the top level closes the list and returns to my info. The address keeps its
		// seeded value because no district was chosen.
		place.onBackPressed();
		assertTrue(place.isFinishing());
		assertEquals(ActivityMyInfo.class.getName(), nextIntent(place).getComponent().getClassName());
		assertEquals("北京市东城区", stored(3, "address"));
	}

	/** Taps the camera in the picture menu of info; the camera takes a picture (ok) or is cancelled. */
	static void camera(Activity info, boolean ok) {
		info.findViewById(R.id.head_bar).performClick();
		popup().getContentView().findViewById(R.id.take_photo_btn).performClick();
		pick(info, MediaStore.ACTION_IMAGE_CAPTURE, ok);
	}

	@Test
	public void avatarIsCroppedUploadedSavedAndShown() throws Exception {
		login("zhiyuan", "123456");
		ActivityController<MainActivity> main = mainTab(R.id.rb_setting);
		main.get().findViewById(R.id.login_bar).performClick();
		// My info is started from the intent the main tab fired. The main activity is paused and
		// stopped so it can later be restarted and re-read the avatar.
		ActivityController<ActivityMyInfo> c = start(ActivityMyInfo.class, nextIntent(main.get()));
		main.pause().stop();
		final ActivityMyInfo info = c.get();
		// A cancelled camera must not start the crop screen.
		camera(info, false);
		assertNull(shadowOf(info).getNextStartedActivity());

		camera(info, true);
		ClipActivity clip = next(info);
		// Confirming the crop uploads the head; the file name carries user 4's id.
		clip.findViewById(R.id.photo_bt_OK).performClick();
		final String head = "http://203.0.113.1/res?f=head/head4.JPEG";
		// Waits until both the server row and the saved login user carry the new head URL.
		waitFor(() -> head.equals(stored(4, "headUrl")) && head.equals(((User) SharePrefUtil.getObj(info, LoginManager.KEY_MY_USER)).getHeadUrl()));
		// The uploaded bytes are decoded to check the crop size of 256 by 256.
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(Server.store().files.get("head/head4.JPEG")));
		assertEquals("256x256", up.getWidth() + "x" + up.getHeight());

		// `PhotoManager` keeps the cropped bitmap; after a pause and resume, both screens must
		// show that very instance.
		Bitmap cropped = PhotoManager.getInstance().getHeadBitmap();
		c.pause().resume();
		assertSame(cropped, bitmap(info, R.id.head_imageView));
		main.restart().resume();
		assertSame(cropped, bitmap(main.get(), R.id.login_btn));
	}

	static Bitmap bitmap(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void anUnloadedProfileCrashesNoTap() throws Exception {
		login("qingzhu", "123456");
		ActivityMyInfo[] info = { null };
		// First the profile answers "{}", then every request fails, so no profile is ever loaded.
		whileAnswering(200, "{}", () -> info[0] = start(ActivityMyInfo.class, null).get());
		whileFailing(() -> info[0] = start(ActivityMyInfo.class, null).get());
		info[0].findViewById(R.id.sex_bar).performClick();
		info[0].findViewById(R.id.nickname_bar).performClick();
		// Neither tap may open a dialog when no profile is loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedEditKeepsTheValue() throws Exception {
		login("qingzhu", "123456");
		ActivityMyInfo info = fromTab(R.id.rb_setting, R.id.login_bar);
		waitFor(() -> text(info, R.id.nickname_TextView).equals("青竹画室"));
		// The edit dialog is confirmed while the server fails.
		whileFailing(() -> edit(info, R.id.nickname_bar, "竹影"));
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// Both the text view and the logged-in user's nickname must still hold the old name.
		assertEquals("青竹画室青竹画室", text(info, R.id.nickname_TextView) + LoginManager.getInstance().getUser().getNickname());
	}
}
