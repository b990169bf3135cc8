/*
 * Tests video recording and the my-videos list. `record` taps the record button twice, writing the
 * recording file between the taps, so the second tap finds it and uploads. The tests then read the
 * `videos` row and its stored bytes, list the video with its file name, and play it by URL. A
 * missing file or a failed upload must leave the screen and button usable. The list pages by 10
 * and reloads the newest page on refresh.
 */
package com.evvaria.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;
import com.evvaria.AppTestBase;
import com.evvaria.R;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.upload.ActivityRecordVideo;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 19: record a video and upload it (15); my videos (16), paged; a tap plays it (ActivityVideoPlay). */
public class SettingMyVideoTest extends AppTestBase {

	/** Taps record; the camera's part: the recording appears where the screen records to (none if null). */
	private static Button record(ActivityRecordVideo r, String movie) throws Exception {
		Button b = (Button) r.findViewById(R.id.record_btn);
		b.performClick();
		// The first tap starts recording and switches the label to stop-and-upload.
		assertEquals("停止并上传", b.getText().toString());
		// The recording file is written between the taps; with null no file exists and the second
		// tap finds none.
		if (movie != null) Files.write(new File(r.getCacheDir(), "record_video.mp4").toPath(), movie.getBytes(StandardCharsets.UTF_8));
		b.performClick();
		return b;
	}

	@Test
	public void recordUploadListAndPlay() throws Exception {
		login("danqing", "123456");
		ActivityRecordVideo r = fromTab(R.id.rb_setting, R.id.video_record);
		record(r, "a film of the west lake");
		waitFor(r::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JsonObject video = Server.store().where("videos", "userID", 3).get(0);
		// The uploaded bytes are kept under the `videoPath` of user 3's `videos` row.
		assertEquals("a film of the west lake", new String(Server.store().files.get(Store.S(video, "videoPath")), StandardCharsets.UTF_8));

		ActivityMyVideo mine = fromTab(R.id.rb_setting, R.id.my_video);
		ListView lv = list(mine);
		// Waits for the row to be drawn, not just counted, since its text is read.
		waitFor(() -> lv.getChildCount() == 1);
		String path = Store.S(video, "videoPath");
		// The row shows only the file name after the last slash of `videoPath`.
		assertEquals(path.substring(path.lastIndexOf('/') + 1), text(row(lv, 0), R.id.video_name_tv));
		tap(lv, 0);
		ActivityVideoPlay play = next(mine);
		// The player gets the resource URL followed by the stored path.
		assertEquals("http://203.0.113.1/res?f=" + path, shadowOf((VideoView) play.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void nothingRecordedOrAFailedUploadKeepsTheScreen() throws Exception {
		login("danqing", "123456");
		ActivityRecordVideo r = fromTab(R.id.rb_setting, R.id.video_record);
		Button b = record(r, null);
		// With no recording the screen refuses, and the button returns to start-recording.
		assertEquals("无法录制视频", ShadowToast.getTextOfLatestToast());
		assertEquals("开始录制", b.getText().toString());

		whileFailing(() -> record(r, "lost"));
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		// A failed upload keeps the button enabled and the screen open, with no `videos` row
		// stored.
		assertTrue(b.isEnabled());
		assertFalse(r.isFinishing());
		assertTrue(Server.store().all("videos").isEmpty());
	}

	@Test
	public void myVideosPageOnAndRefreshToTheNewest() {
		login("zhiyuan", "123456");
		// Twelve videos for user 4 give pages of 10 and 2; the list's first row is the newest.
		for (int k = 1; k <= 12; k++) Server.store().add("videos", Store.row("userID", 4, "videoPath", "video/clip" + k + ".mp4"));
		ActivityMyVideo mine = fromTab(R.id.rb_setting, R.id.my_video);
		ListView lv = list(mine);
		waitFor(() -> lv.getCount() == 10);
		assertEquals("clip12.mp4", text(row(lv, 0), R.id.video_name_tv));
		dragUpUntil(lv, () -> lv.getCount() == 12);
		// Scroll back to the top, then add a 13th video.
		lv.setSelection(0);
		Server.store().add("videos", Store.row("userID", 4, "videoPath", "video/clip13.mp4"));
		waitFor(() -> row(lv, 0) != null);
		// A pull to refresh reloads only the first page: 10 rows with clip13 on top.
		drag(mine.findViewById(R.id.refresh_lv), 100, 600);
		waitFor(() -> lv.getCount() == 10 && "clip13.mp4".equals(text(row(lv, 0), R.id.video_name_tv)));
	}

	@Test
	public void aFailedLoadMoreIsAskedAgain() throws Exception {
		login("zhiyuan", "123456");
		for (int k = 1; k <= 12; k++) Server.store().add("videos", Store.row("userID", 4, "videoPath", "video/clip" + k + ".mp4"));
		ListView lv = list(fromTab(R.id.rb_setting, R.id.my_video));
		waitFor(() -> lv.getCount() == 10);
		// A failed load-more must not stop the next drag from fetching the last 2.
		whileFailing(() -> scrollToEnd(lv));
		dragUpUntil(lv, () -> lv.getCount() == 12);
	}
}
