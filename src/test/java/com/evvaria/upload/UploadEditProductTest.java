/*
 * Edits a stored work on the edit screen and checks each change in the test server's store. The
 * changes covered are every text field, the type, adding and deleting a picture, linking and
 * unlinking videos, a cancelled camera shot and a failed save. editor() stores the work, opens it
 * from the my-works list and waits until the screen is ready. It returns the controller, so a test
 * can pause and resume the screen around another one. cell() taps a grid cell the way a user
 * would.
 */
package com.evvaria.upload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import com.evvaria.AppTestBase;
import com.evvaria.R;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.setting.ActivityMyVideo;
import com.evvaria.setting.ActivityProductList;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 18: edit a work from my works (7, each field 17, add image 6, delete 18, link videos 20, unlink 19). */
public class UploadEditProductTest extends AppTestBase {

	private JsonObject work;

	/** A new work of qingzhu's, opened in the editor from my works. */
	private ActivityController<ActivityEditProduct> editor() {
		login("qingzhu", "123456");
		// Stored for user 2 with price 200 and type 2; the tests read its fields back after each
		// edit.
		work = Server.store().add("products", Store.row("userID", 2, "productName", "夏荷", "price", 200, "type", 2));
		ActivityProductList list = fromTab(R.id.rb_setting, R.id.my_product);
		ListView lv = list(list);
		// Five works in the list, and row 0 must be the one just stored, since that is the one
		// whose fields are checked.
		waitFor(() -> lv.getCount() == 5);
		tap(lv, 0);
		ActivityController<ActivityEditProduct> c = start(ActivityEditProduct.class, nextIntent(list));
		// One cell in the video grid means the screen has loaded; while nothing is linked, that
		// lone cell opens the video picker.
		waitFor(() -> ((GridView) c.get().findViewById(R.id.video_noScrollgridview)).getCount() == 1);
		return c;
	}

	private static void cell(GridView grid, int position) {
		// Passes the cell's view and its position, as both position and id, the way a real tap on
		// the grid would.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void eachFieldSavesAndPicturesComeAndGo() throws Exception {
		ActivityEditProduct a = editor().get();
		int[] bars = { R.id.writter_name_bar, R.id.product_name_bar, R.id.product_price_bar, R.id.weidian_bar,
				R.id.product_width_bar, R.id.product_height_bar, R.id.product_info_bar };
		int[] shown = { R.id.writter_name_TextView, R.id.product_name_TextView, R.id.product_price_TextView,
				R.id.weidian_TextView, R.id.product_width_TextView, R.id.product_height_TextView, R.id.product_info_TextView };
		String[] keys = { "writerName", "productName", "price", "weidianurl", "width", "height", "productInfo" };
		String[] typed = { "李青", "秋荷", "520", "http://weidian.com/s/77", "60", "90", "纸本设色" };
		for (int i = 0; i < bars.length; i++) {
			a.findViewById(bars[i]).performClick();
			answer(typed[i]);
			// Only the price is shown with the 元 suffix; the key names the stored column to check.
			String want = typed[i] + (keys[i].equals("price") ? "元" : ""), id = keys[i];
			int tv = shown[i];
			waitFor(() -> text(a, tv).equals(want));
			// A number may be stored as 520.0, so any ".0" is removed before comparing with what
			// was typed.
			assertEquals(typed[i], Store.S(work, id).replace(".0", ""));
		}
		a.findViewById(R.id.product_type_bar).performClick();
		ListView types = dialog().getListView();
		// Item 5 of the type dialog is 漫画, which is stored as type 6.
		types.performItemClick(types.getChildAt(5), 5, 5);
		waitFor(() -> text(a, R.id.product_type_TextView).equals("漫画"));
		assertEquals(6, Store.I(work, "type"));

		// a picture from the album is uploaded and shown; a tap on it deletes it
		GridView images = (GridView) a.findViewById(R.id.noScrollgridview);
		// While the work has no picture, cell 0 is the add cell.
		cell(images, 0);
		popup().getContentView().findViewById(R.id.choose_photo_btn).performClick();
		pick(a, Intent.ACTION_PICK, true);
		// The uploaded picture adds a cell before the add cell, so the grid counts 2.
		waitFor(() -> images.getCount() == 2);
		JsonObject image = Server.store().where("images", "productID", Store.I(work, "id")).get(0);
		// The uploaded bytes were stored under the image row's imgPath.
		assertTrue(Server.store().files.get(Store.S(image, "imgPath")).length > 0);
		// Cell 0 is now the picture; tapping it and confirming deletes its image row.
		cell(images, 0);
		ok();
		waitFor(() -> Server.store().where("images", "productID", Store.I(work, "id")).isEmpty());
		assertEquals(1, images.getCount());
	}

	@Test
	public void videosLinkFromMyVideosAndUnlink() {
		for (String name : new String[] { "晨", "午", "暮" })
			Server.store().add("videos", Store.row("userID", 2, "videoPath", "video/" + name + ".mp4"));
		ActivityController<ActivityEditProduct> c = editor();
		GridView videos = (GridView) c.get().findViewById(R.id.video_noScrollgridview);
		cell(videos, 0);
		ActivityMyVideo mine = next(c.get());
		// The editor is paused while the video list is in front, as when another screen covers it.
		c.pause();
		ListView lv = list(mine);
		waitFor(() -> lv.getCount() == 3);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.send_textview).getVisibility());
		tap(lv, 0);
		tap(lv, 2);
		tap(lv, 1);
		// Row 1 is tapped twice and so ends up unselected, leaving rows 0 and 2 picked.
		tap(lv, 1);
		// In this mode a tap only selects a row and starts no player.
		assertNull("product mode plays nothing", shadowOf(mine).getNextStartedActivity());
		waitFor(() -> row(lv, 2).findViewById(R.id.select_cb).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.select_cb).getVisibility());
		mine.findViewById(R.id.send_textview).performClick();
		// Sending links the two picked videos, 晨 and 暮, and closes the list.
		waitFor(() -> mine.isFinishing() && Server.store().all("videoLinks").size() == 2);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// Resuming reloads the linked videos: two video cells plus the add cell.
		c.resume();
		waitFor(() -> videos.getCount() == 3);
		String first = text(videos.getChildAt(0), R.id.video_name_tv), second = text(videos.getChildAt(1), R.id.video_name_tv);
		// The two names may come in either order.
		assertEquals(new HashSet<>(Arrays.asList("暮.mp4", "晨.mp4")), new HashSet<>(Arrays.asList(first, second)));
		cell(videos, 0);
		ok();
		waitFor(() -> Server.store().all("videoLinks").size() == 1);
		assertEquals(2, videos.getCount());
		// Unlinking cell 0 leaves only the link to the video shown second.
		JsonObject kept = Server.store().get("videos", Store.I(Server.store().all("videoLinks").get(0), "videoID"));
		assertEquals("video/" + second, Store.S(kept, "videoPath"));
	}

	@Test
	public void aCancelledCameraStoringNoPictureUploadsNothing() {
		ActivityEditProduct a = editor().get();
		GridView images = (GridView) a.findViewById(R.id.noScrollgridview);
		cell(images, 0);
		popup().getContentView().findViewById(R.id.take_photo_btn).performClick();
		// A camera result with no picture must leave the grid with only its add cell.
		pick(a, MediaStore.ACTION_IMAGE_CAPTURE, false);
		waitForQuiet();
		assertEquals(1, images.getCount());
	}

	@Test
	public void aFailedEditKeepsTheValue() throws Exception {
		ActivityEditProduct a = editor().get();
		whileFailing(() -> {
			a.findViewById(R.id.product_name_bar).performClick();
			answer("秋荷");
		});
		// The save fails, so the screen keeps the old name and shows the failure toast.
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals("夏荷", text(a, R.id.product_name_TextView));
	}
}
