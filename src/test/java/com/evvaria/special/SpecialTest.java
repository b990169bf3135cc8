/*
 * Checks the specials screens against rows stored in the test server. A special is reached from
 * its home-tab list, and its works, like toggle and comment count are checked. Other tests cover a
 * failed like, the tab's load-once and retry behaviour, and an empty works reply. special() stores
 * a special with one work and one like; openSpecial() opens a special, waits until both its works
 * and its like count have loaded, and fills the fields the tests then read.
 */
package com.evvaria.special;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.bean.Special;
import com.evvaria.comment.CommentListActivity;
import com.evvaria.home.HomeTest;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.junit.Test;

/** Job 4: the specials lists of the home tab, a special's page with its works, likes and comments. */
public class SpecialTest extends AppTestBase {

	/**
	 * Set by openSpecial, or directly in anEmptyWorksReplyEndsTheLoading; likes and comments are
	 * the counters of that screen.
	 */
	private ActivitySpecial special;
	private TextView likes, comments;

	private JsonObject special(String name, int type) {
		JsonObject s = Server.store().add("specials", Store.row("specialName", name, "specialImg", "s.jpg", "videoUrl", "", "type", type));
		JsonObject w = HomeTest.work(name + "作品", 2, "");
		Server.store().add("specialProducts", Store.row("specialID", Store.I(s, "id"), "productID", Store.I(w, "id"), "productName", name + "作品",
				"commendImg", ""));
		// A like by user 1 is stored up front, so every special opens with a like count of 1.
		Server.store().mark("specialLikes", "specialID", Store.I(s, "id"), 1, true, true);
		return s;
	}

	/** Opens the special; waits for its works and both like-state replies (it asks twice). */
	private void openSpecial(Intent intent) throws Exception {
		special = start(ActivitySpecial.class, intent).get();
		final ListView works = (ListView) special.findViewById(R.id.special_detail_lv);
		likes = (TextView) special.findViewById(R.id.like_btn).findViewById(R.id.tv_like_count);
		comments = (TextView) special.findViewById(R.id.tv_comment_count);
		// Two list rows for the one stored work, plus the like count of 1 from special().
		waitFor(() -> count(works) == 2 && likes.getText().equals("1"));
		// Waits out the second like-state reply as well, so no late reply lands during the test's
		// own steps.
		waitForQuiet();
	}

	private static Intent intent(JsonObject s) {
		// The screen takes the special as a Special bean, converted from the stored row with Gson.
		return new Intent().putExtra("special", new Gson().fromJson(s, Special.class));
	}

	@Test
	public void aSpecialFromItsListShowsItsWorksLikesAndComments() throws Exception {
		JsonObject s = special("山水讲堂", 2);
		int id = Store.I(s, "id");
		// A comment of type 1 whose productID is the special's id; it appears as the comment count
		// of 1 and in the comment list.
		Server.store().add("comments", Store.row("userID", 1, "productID", id, "type", 1, "comment", "受益匪浅", "createTime", "2016-01-01 10:00:00"));
		int me = login("qingzhu", "123456").getId();
		MainActivity main = start(MainActivity.class, null).get();
		tab(main.findViewById(android.R.id.content), 3);
		waitFor(() -> page(main.findViewById(R.id.pager), 3) != null);
		final ListView list = list(page(main.findViewById(R.id.pager), 3));
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 0);
		openSpecial(nextIntent(main));
		assertEquals("山水讲堂", text(special, R.id.title_tv));
		assertEquals("1", comments.getText());
		// Opening the special raises the stored viewCount to 1.
		waitFor(() -> Store.I(s, "viewCount") == 1);

		// Each click toggles the like: first from 1 to 2 with the user's mark stored, then back to
		// 1 with the mark removed.
		special.findViewById(R.id.like_btn).performClick();
		waitFor(() -> likes.getText().equals("2"));
		assertTrue(Server.store().marked("specialLikes", "specialID", id, me));
		special.findViewById(R.id.like_btn).performClick();
		waitFor(() -> likes.getText().equals("1"));
		assertFalse(Server.store().marked("specialLikes", "specialID", id, me));

		CommentListActivity all = open(special, R.id.comment_btn);
		waitFor(() -> count(list(all)) == 1);
	}

	@Test
	public void aGoodSpecialTitlesItsHeaderAndItsWorksOpen() throws Exception {
		openSpecial(intent(special("春日", 1)));
		assertEquals("精品专题", text(special, R.id.title_tv));
		((ListView) special.findViewById(R.id.special_detail_lv)).getChildAt(1).findViewById(R.id.tv_product_detail).performClick();
		assertEquals("春日作品", opened(special));
	}

	@Test
	public void aFailedLikeReplyKeepsTheCounts() throws Exception {
		login("qingzhu", "123456");
		openSpecial(intent(special("名家", 2)));
		// The like request fails, so the count stays at the stored 1.
		whileFailing(() -> special.findViewById(R.id.like_btn).performClick());
		assertEquals("1", likes.getText());
	}

	@Test
	public void aSpecialTabLoadsOnceAndRetriesAFailedLoad() throws Exception {
		for (int i = 0; i < 12; i++) Server.store().add("specials", Store.row("specialName", "专题" + i, "videoUrl", "", "type", 1));
		MainActivity main = start(MainActivity.class, null).get();
		final View root = main.findViewById(android.R.id.content);
		// The tab's first load fails, which leaves the list without an adapter.
		whileFailing(() -> tab(root, 2));
		final ListView list = list(page(main.findViewById(R.id.pager), 2));
		assertNull(list.getAdapter());
		// Leaving the tab and coming back retries the failed load.
		tab(root, 0);
		tab(root, 2);
		waitFor(() -> list.getAdapter() != null);
		dragUpUntil(list, () -> list.getAdapter().getCount() == 13);
		tab(root, 0);
		// A second return must neither reload nor add rows, so the count stays at 13.
		tab(root, 2);
		waitForQuiet();
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void anEmptyWorksReplyEndsTheLoading() throws Exception {
		JsonObject s = special("空", 2);
		// The works reply is an empty body; the loading view must still end up hidden.
		whileAnswering(200, "", () -> special = start(ActivitySpecial.class, intent(s)).get());
		assertEquals(View.INVISIBLE, special.findViewById(R.id.loading_view).getVisibility());
	}
}
