package com.evvaria.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: my info from the me tab: its fields, the home place, the avatar, the artist application. */
public class SettingMyInfoTest extends AppTestBase {

	static ActivityController<MainActivity> meTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.rb_setting).performClick();
		waitFor(() -> true);
		return main;
	}

	/** Taps the view id on from; returns the screen it started, running. */
	static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String stored(int user, String key) {
		return Store.S(Server.store().get("users", user), key);
	}

	/** Types value into the field dialog of bar and taps its ok button (the negative one). */
	static void edit(Activity info, int bar, String value) {
		info.findViewById(bar).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText(value);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	static void tapPlaces(ActivityPlaceList place, String... names) {
		ListView lv = (ListView) place.findViewById(R.id.place_lv);
		for (String name : names) {
			int i = 0;
			while (!lv.getAdapter().getItem(i).equals(name)) i++;
			shadowOf(lv).performItemClick(i);
		}
	}

	@Test
	public void myInfoLoadsAndSavesEachFieldAndThePlace() {
		login("qingzhu", "123456");
		final ActivityMyInfo info = open(meTab().get(), R.id.login_bar, ActivityMyInfo.class).get();
		waitFor(() -> text(info, R.id.nickname_TextView).equals("青竹画室"));
		assertEquals("女", text(info, R.id.sex_TextView));
		assertEquals("31", text(info, R.id.age_TextView));

		edit(info, R.id.nickname_bar, "竹影");
		waitFor(() -> text(info, R.id.nickname_TextView).equals("竹影"));
		edit(info, R.id.age_bar, "33");
		waitFor(() -> text(info, R.id.age_TextView).equals("33"));
		info.findViewById(R.id.sex_bar).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitFor(() -> text(info, R.id.sex_TextView).equals("男"));
		assertEquals("竹影 33 1", stored(2, "nickname") + " " + stored(2, "age") + " " + stored(2, "sex"));

		final ActivityPlaceList place = open(info, R.id.from_place_bar, ActivityPlaceList.class).get();
		tapPlaces(place, "上海市", "上海市", "黄浦区");
		waitFor(() -> place.isFinishing());
		assertEquals("上海市 上海市 黄浦区", stored(2, "address"));
		final ActivityMyInfo again = Robolectric.buildActivity(ActivityMyInfo.class, shadowOf(place).getNextStartedActivity()).setup().get();
		waitFor(() -> text(again, R.id.from_place_TextView).equals("上海市 上海市 黄浦区"));
		assertEquals("竹影", text(again, R.id.nickname_TextView));
		assertEquals("男", text(again, R.id.sex_TextView));
	}

	@Test
	public void emptyAlipayIsRefusedAndPlaceListBackGoesUpSavingNothing() {
		login("danqing", "123456");
		final ActivityMyInfo info = open(meTab().get(), R.id.login_bar, ActivityMyInfo.class).get();
		waitFor(() -> text(info, R.id.nickname_TextView).equals("丹青装裱"));
		edit(info, R.id.alipay_bar, "");
		waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		edit(info, R.id.weixin_bar, "dq_wx");
		waitFor(() -> text(info, R.id.weixin_tv).equals("dq_wx"));
		assertEquals("", stored(3, "alipay"));

		ActivityPlaceList place = open(info, R.id.from_place_bar, ActivityPlaceList.class).get();
		tapPlaces(place, "上海市");
		assertEquals("上海市", text(place, R.id.title_tv));
		place.onBackPressed();
		assertEquals("选择地区", text(place, R.id.title_tv));
		assertFalse(place.isFinishing());
		place.onBackPressed();
		assertTrue(place.isFinishing());
		assertEquals(ActivityMyInfo.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
		assertEquals("北京市东城区", stored(3, "address"));
	}

	/** The device's MediaStore: every row holds the picture the camera wrote last. */
	public static class Media extends ContentProvider {
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps the camera in the picture menu of info; the camera "writes" a 300x200 picture; returns its intent. */
	static Intent camera(Activity info) throws Exception {
		info.findViewById(R.id.head_bar).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo_btn).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(pic));
		Media.path = pic.getPath();
		return camera;
	}

	@Test
	public void avatarIsCroppedUploadedSavedAndShown() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		login("zhiyuan", "123456");
		ActivityController<MainActivity> main = meTab();
		ActivityController<ActivityMyInfo> c = open(main.get(), R.id.login_bar, ActivityMyInfo.class);
		main.pause().stop();
		final ActivityMyInfo info = c.get();
		shadowOf(info).receiveResult(camera(info), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(info).getNextStartedActivity());

		shadowOf(info).receiveResult(camera(info), Activity.RESULT_OK, null);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ClipActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(ClipActivity.class, next).setup().get().findViewById(R.id.photo_bt_OK).performClick();
		final String head = "http://203.0.113.1/res?f=head/head4.JPEG";
		waitFor(() -> head.equals(stored(4, "headUrl")) && head.equals(((User) SharePrefUtil.getObj(info, LoginManager.KEY_MY_USER)).getHeadUrl()));
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(Server.store().files.get("head/head4.JPEG")));
		assertEquals("256x256", up.getWidth() + "x" + up.getHeight());

		Bitmap cropped = PhotoManager.getInstance().getHeadBitmap();
		c.pause().resume();
		assertSame(cropped, bitmap(info, R.id.head_imageView));
		main.restart().resume();
		assertSame(cropped, bitmap(main.get(), R.id.login_btn));
	}

	static Bitmap bitmap(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}
}
