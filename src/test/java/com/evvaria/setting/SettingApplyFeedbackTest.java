/*
 * Covers the artist application and feedback screens reached from the me tab. The application test
 * sends two fields, then reopens the screen, which must show the pending title and read the sent
 * values back. The feedback tests check the stored row after a send, that the about-us screen
 * closes, and that a failed send keeps the screen and stores nothing.
 */
package com.evvaria.setting;

import static org.junit.Assert.*;

import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 11's artist application and job 12: feedback and about us, from the me tab. */
public class SettingApplyFeedbackTest extends AppTestBase {

	@Test
	public void artistApplicationIsSentThenShown() {
		login("moxiang", "123456");
		ActivityMyInfo info = fromTab(R.id.rb_setting, R.id.login_bar);
		final ActivityApplyArtist apply = open(info, R.id.apply_artist_bar);
		waitForQuiet();
		// A user who has not applied sees an empty form.
		assertEquals("", text(apply, R.id.artist_info_EditText));
		type(apply, R.id.artist_info_EditText, "工笔花鸟二十年");
		type(apply, R.id.artist_prize_EditText, "省美展银奖");
		apply.findViewById(R.id.send_btn).performClick();
		// A successful send finishes the screen.
		waitFor(() -> apply.isFinishing());

		final ActivityApplyArtist again = open(info, R.id.apply_artist_bar);
		// Reopening shows the pending title once the saved application has loaded.
		waitFor(() -> text(again, R.id.title_tv).equals("申请中"));
		assertEquals("工笔花鸟二十年", text(again, R.id.artist_info_EditText));
		assertEquals("省美展银奖", text(again, R.id.artist_prize_EditText));
	}

	@Test
	public void feedbackIsSentAndClosesAndAboutUsCloses() {
		login("zhiyuan", "123456");
		MainActivity main = mainTab(R.id.rb_setting).get();
		final ActivityFeedback feedback = open(main, R.id.feedback_bar);
		type(feedback, R.id.write_comment_EditText, "希望能按尺寸筛选作品");
		type(feedback, R.id.contact_EditText, "zy@example.com");
		feedback.findViewById(R.id.send_comment_btn).performClick();
		waitFor(() -> feedback.isFinishing());
		List<JsonObject> sent = Server.store().all("feedback");
		assertEquals(1, sent.size());
		// User 4 is the logged-in user; the three stored fields are joined with spaces so one
		// assertion checks them all.
		assertEquals("4 希望能按尺寸筛选作品 zy@example.com", Store.I(sent.get(0), "userID") + " " + Store.S(sent.get(0), "content")
				+ " " + Store.S(sent.get(0), "contact"));

		ActivityEvvaria about = open(main, R.id.about_us_bar);
		about.findViewById(R.id.back_btn_image).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void failedFeedbackReplyShowsItsMessageAndStays() throws Exception {
		// No login here, so feedback is sent without a user.
		final ActivityFeedback feedback = fromTab(R.id.rb_setting, R.id.feedback_bar);
		type(feedback, R.id.write_comment_EditText, "打不开");
		// The failing send must show the failure toast, keep the screen open and store no row.
		whileFailing(() -> feedback.findViewById(R.id.send_comment_btn).performClick());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertTrue(Server.store().all("feedback").isEmpty());
	}
}
