/*
 * Tests the comment flows of a work: writing with four ratings, the paged list of all comments,
 * replying, copying, deleting one's own, and failures. The work and seed comments come from
 * WorkTestBase's newWork and comment, and each result is checked against the rows in st.
 * allComments opens the list screen for a work and waits for its adapter. Most checks wait on both
 * the screen and the stored rows, since replies arrive on worker threads.
 */
package com.evvaria.comment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import com.evvaria.R;
import com.evvaria.bean.Comment;
import com.evvaria.bean.Product;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.home.WorkTestBase;
import com.evvaria.server.Store;
import com.evvaria.utils.StringUtils;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 8: write a comment with ratings, all comments paged, reply, copy, delete one's own. */
public class CommentJobsTest extends WorkTestBase {

	private ListView allComments(Product work) {
		final ListView lv = list(start(CommentListActivity.class, new Intent().putExtra("product", work)).get());
		// The adapter is set only once the first page has arrived.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static Comment item(ListView lv, int i) {
		return (Comment) lv.getAdapter().getItem(i);
	}

	@Test
	public void writeACommentWithFourRatings() throws Exception {
		Product work = newWork();
		login("danqing", "123456");
		ActivityController<ProductDetailActivity> page = start(ProductDetailActivity.class, new Intent().putExtra("product", work));
		final ToCommentActivity write = open(page.get(), R.id.comment_btn_image);
		write.findViewById(R.id.send_comment_btn).performClick();
		// The empty text is refused before any request, so the toast is already there and the
		// screen stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());

		type(write, R.id.write_comment_EditText, "寒意逼人");
		int[] bars = { R.id.artistry_ratingBar, R.id.original_ratingBar, R.id.priceAccept_ratingBar, R.id.composite_ratingBar };
		// The bars get 1 to 4 in this order, stored as 1.0 to 4.0.
		for (int i = 0; i < 4; i++) ((RatingBar) write.findViewById(bars[i])).setRating(i + 1);
		write.findViewById(R.id.send_comment_btn).performClick();
		// The notice to the artist is written after the comment, so the wait covers both.
		waitFor(() -> write.isFinishing() && st.all("notices").size() == 1);
		JsonObject c = st.all("comments").get(0);
		assertEquals("寒意逼人", StringUtils.unicodeToString(Store.S(c, "comment")));
		// Expects the comment to be stored under user 3, the one logged in, for this work.
		assertEquals("3 " + workID + " 1.0 2.0 3.0 4.0", Store.I(c, "userID") + " " + Store.I(c, "productID") + " " + Store.D(c, "artistry") + " "
				+ Store.D(c, "original") + " " + Store.D(c, "priceAccept") + " " + Store.D(c, "composite"));
		JsonObject n = st.all("notices").get(0);
		// The notice goes to the work's artist with opType 2, param1 the commenter 3 and param2
		// the work.
		assertEquals(artistID + " 2 3 " + workID, Store.I(n, "userID") + " " + Store.I(n, "opType") + " " + Store.I(n, "param1") + " " + Store.I(n, "param2"));

		// Pausing and resuming makes the detail page reload, showing the new count and ratings.
		final ProductDetailActivity back = page.pause().resume().get();
		waitFor(() -> text(back, R.id.commentTitle_TextView).equals("墨评(1)"));
		assertEquals(3f, ((RatingBar) back.findViewById(R.id.priceAccept_ratingBar)).getRating(), 0);
	}

	/** Taps a row, types into the reply dialog and taps 确定. */
	private static void reply(ListView lv, int position, String text) {
		shadowOf(lv).performItemClick(position);
		// The confirm button sits on the negative side, as ok() expects.
		assertEquals("确定", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		answer(text);
	}

	@Test
	public void allCommentsArePagedAndOneIsRepliedTo() throws Exception {
		Product work = newWork();
		// i % 2 + 1 gives user 2 for odd i and user 1 for even i; e.g. c11 is by user 2.
		for (int i = 1; i <= 12; i++) comment(i % 2 + 1, "c" + i);
		login("danqing", "123456");
		final ListView lv = allComments(work);
		// The first page holds 10 rows, and the drag fetches the remaining 2.
		assertEquals(10, lv.getAdapter().getCount());
		dragUpUntil(lv, () -> lv.getAdapter().getCount() == 12);
		// Newest first: c12 is at the top and c1 is last.
		assertEquals("c12 c1", item(lv, 0).getComment() + " " + item(lv, 11).getComment());

		reply(lv, 1, "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		reply(lv, 1, "谢谢");
		// After a reply the list is reloaded from its first page, with the reply by user 3 on top.
		waitFor(() -> st.all("notices").size() == 1 && item(lv, 0).getUserID() == 3);
		assertEquals(10, lv.getAdapter().getCount());
		JsonObject c = st.all("comments").get(12);
		assertEquals("回复青竹画室:谢谢", StringUtils.unicodeToString(Store.S(c, "comment")));
		// Row 1 is c11, by user 2, so the reply is addressed to user 2.
		assertEquals(2 + " " + workID, Store.I(c, "toUserID") + " " + Store.I(c, "productID"));
		assertEquals(artistID, Store.I(st.all("notices").get(0), "userID"));
	}

	@Test
	public void anyCommentCanBeCopiedAndOnlyOnesOwnDeleted() throws Exception {
		Product work = newWork();
		// Stored as an escape sequence, so the copied text must be the decoded character.
		comment(1, "\\u5999");
		int mine = Store.I(comment(3, "mine"), "id");
		login("danqing", "123456");
		final ListView lv = allComments(work);
		row(lv, 1).performLongClick(); // the context menu, as a dialog
		AlertDialog menu = dialog();
		// A comment by someone else offers only the copy item.
		assertEquals(1, menu.getListView().getAdapter().getCount());
		shadowOf(menu.getListView()).performItemClick(0);
		idle();
		assertEquals("妙", ((ClipboardManager) lv.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		row(lv, 0).performLongClick();
		menu = dialog();
		// The user's own comment, newest and so at row 0, offers a second item, delete.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu.getListView()).performItemClick(1);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertNull(st.get("comments", mine));
	}

	@Test
	public void aRefusedCommentKeepsTheScreenOpen() throws Exception {
		Product work = newWork();
		login("danqing", "123456");
		// With the commenter's row gone, the server refuses the comment.
		st.remove("users", 3);
		final ToCommentActivity write = open(workPage(work), R.id.comment_btn_image);
		type(write, R.id.write_comment_EditText, "寒意逼人");
		write.findViewById(R.id.send_comment_btn).performClick();
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());
		assertTrue(st.all("comments").isEmpty());
	}

	@Test
	public void anUnreadableListEndsItsLoadingAndAFailedPageIsAskedAgain() throws Exception {
		Product work = newWork();
		for (int i = 1; i <= 12; i++) comment(1, "c" + i);
		CommentListActivity[] a = { null };
		// A 200 reply whose body cannot be read must still hide the loading view.
		whileAnswering(200, "x", () -> a[0] = start(CommentListActivity.class, new Intent().putExtra("product", work)).get());
		assertNotEquals(View.VISIBLE, a[0].findViewById(R.id.loading_view).getVisibility());
		final ListView lv = allComments(work);
		// The next-page request fails; a later drag asks for the page again and gets all 12 rows.
		whileFailing(() -> scrollToEnd(lv));
		dragUpUntil(lv, () -> lv.getCount() == 12);
	}
}
