/*
 * Checks the rules and error paths of the people screens against the test server's store. Each
 * test seeds rows through `Server.store()` or `post`, then starts a screen with Robolectric. It
 * then waits on a list count or on the store, because replies arrive asynchronously.
 * `whileFailing` and `whileAnswering` run an action while the server fails, or while it answers
 * with a given status and body. The tests then check that spinners stop, nothing is stored or
 * opened, and a failed page can be asked for again. No test logs in before its logged-out steps,
 * so taps that need a user must go to the login screen.
 */
package com.evvaria.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.evvaria.R;
import com.evvaria.bean.User;
import com.evvaria.comment.ActivityMessageTab;
import com.evvaria.discovery.ActivityChat;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.login.LoginActivity;
import com.evvaria.notice.ActivityNoticeList;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.setting.ActivityFollowFans;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths of jobs 13 to 16: login, paging, empty input, failed replies. */
public class PeopleRulesTest extends PeopleBase {

	@Test
	public void loggedOutFollowAndMessageOpenTheLoginAndStoreNothing() {
		// No login precedes these taps, so follow and send are made as a logged-out user.
		int lan = newUser("lan", "兰亭");
		ActivityUserInfo page = userPage(lan);
		page.findViewById(R.id.follow_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(page).getComponent().getClassName());
		ActivityMessageTab board = start(ActivityMessageTab.class, new Intent().putExtra("userID", lan)).get();
		type(board, R.id.et_sendmessage, "你好");
		board.findViewById(R.id.btn_send).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(board).getComponent().getClassName());
		// Lets any pending request finish, so the empty tables below prove nothing was sent rather
		// than not sent yet.
		waitForQuiet();
		assertTrue(Server.store().all("follows").isEmpty() && Server.store().all("boardMessages").isEmpty());
	}

	@Test
	public void userPageWorksComeInPages() {
		int lan = newUser("lan", "兰亭");
		// Twelve works with the same upload time, named 作品1 to 作品12.
		for (int i = 1; i <= 12; i++)
			Server.store().add("products", Store.row("userID", lan, "productInfo", "作品" + i, "uploadTime", "2016-05-01 09:00:00"));
		ListView works = list(userPage(lan));
		// The first page gives 11 rows for 10 works: row 0 is not a work, and the works start at
		// row 1 with the newest, 作品12.
		assertEquals(11, works.getCount());
		assertTrue(rowText(works, 1).contains("作品12"));
		// Dragging up asks for the next page; 12 works plus the extra row make 13.
		dragUpUntil(works, () -> works.getCount() == 13);
		// The trailing bar keeps "作品10|", "作品11|" and "作品12|" from matching, so this proves the
		// oldest work is last.
		assertTrue(rowText(works, 12).contains("作品1|"));
	}

	@Test
	public void chatLoadsOlderMessagesWhenScrolledToTheTop() {
		int lan = newUser("lan", "兰亭");
		// Thirteen messages alternate between lan and user 2: odd-numbered ones are sent by lan,
		// even-numbered ones by user 2.
		for (int i = 1; i <= 13; i++)
			post(46, "senderID", i % 2 == 0 ? "2" : lan + "", "receiverID", i % 2 == 0 ? lan + "" : "2", "message", "第" + i + "句");
		// The logged-in user is user 2, so the chat with lan holds all 13 messages.
		login("qingzhu", "123456");
		User user = new User();
		user.setId(lan);
		ActivityChat chat = start(ActivityChat.class, new Intent().putExtra("user", user)).get();
		ListView talk = list(chat);
		waitFor(() -> talk.getAdapter() != null);
		// The first load shows the newest 10 of 13, oldest at the top, so row 0 is 第4句 and the
		// last row is 第13句.
		assertEquals(10, talk.getCount());
		assertTrue(rowText(talk, 0).endsWith("|第4句|"));
		// Dragging down at the top asks for older messages; the remaining three go above, so row 0
		// becomes 第1句.
		drag(talk, 50, 400);
		waitFor(() -> talk.getCount() == 13);
		assertTrue(rowText(talk, 0).endsWith("|第1句|"));
		assertTrue(rowText(talk, 12).endsWith("|第13句|"));
	}

	@Test
	public void emptyMessagesAreRefused() {
		int lan = newUser("lan", "兰亭");
		login("qingzhu", "123456");
		User user = new User();
		user.setId(lan);
		ActivityChat chat = start(ActivityChat.class, new Intent().putExtra("user", user)).get();
		// Nothing is typed, so the send must be refused.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Clears the chat's toast, so the next assertion can only pass on a toast shown by the
		// board.
		ShadowToast.reset();
		ActivityMessageTab board = start(ActivityMessageTab.class, new Intent().putExtra("userID", lan)).get();
		board.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		waitForQuiet();
		// Notices are checked too, so a refused message must not create a notice either.
		assertTrue(Server.store().all("chats").isEmpty() && Server.store().all("boardMessages").isEmpty()
				&& Server.store().all("notices").isEmpty());
	}

	@Test
	public void failedRepliesStopTheSpinnerAndOpenNothing() throws Exception {
		int lan = newUser("lan", "兰亭");
		// Creates a work, posts a notice that refers to it through param_2, then deletes the work.
		// The notice is left pointing at a missing work.
		int work = Store.I(Server.store().add("products", Store.row("userID", lan)), "id");
		post(33, "op_type", "2", "user_id", lan + "", "param_1", "3", "param_2", work + "", "param_4", "好");
		Server.store().remove("products", work);
		login("lan", "123456");
		ActivityNoticeList notices = start(ActivityNoticeList.class, new Intent()).get();
		waitFor(() -> list(notices).getCount() == 1);
		// Tapping the notice whose work no longer exists must start no screen.
		list(notices).performItemClick(null, 0, 0);
		waitForQuiet();
		assertNull(shadowOf(notices).getNextStartedActivity());

		// A one-element array lets the lambda hand the started activity out.
		ActivityUserInfo[] page = { null };
		// With every request failing, the user page must hide its spinner, keep its default title
		// and set no list adapter.
		whileFailing(() -> page[0] = start(ActivityUserInfo.class, new Intent().putExtra("userID", lan + "")).get());
		assertNotEquals(View.VISIBLE, page[0].findViewById(R.id.loading_view).getVisibility());
		assertEquals("个人主页", text(page[0], R.id.title_tv));
		assertNull(list(page[0]).getAdapter());
		// No user was loaded, so the chat button must start nothing.
		page[0].findViewById(R.id.chat_btn_image).performClick();
		assertNull(shadowOf(page[0]).getNextStartedActivity());
	}

	@Test
	public void boardEndsAnUnreadableLoadAndAsksAFailedPageAgain() throws Exception {
		int lan = newUser("lan", "兰亭");
		// Twelve board messages give one full page of 10 and a second page of 2.
		for (int i = 1; i <= 12; i++) post(30, "user_id", lan + "", "msg_user_id", "3", "message", "言" + i);
		Intent in = new Intent().putExtra("userID", lan);
		ActivityMessageTab[] b = { null };
		// Answers the first load with the body "x"; the spinner must still end.
		whileAnswering(200, "x", () -> b[0] = start(ActivityMessageTab.class, in).get());
		assertNotEquals(View.VISIBLE, b[0].findViewById(R.id.loading_view).getVisibility());
		// A second board, under normal replies, loads the first page of 10.
		ListView lv = list(start(ActivityMessageTab.class, in).get());
		waitFor(() -> lv.getCount() == 10);
		// The load-more request fails; the drag below must ask for the same page again to reach
		// 12.
		whileFailing(() -> scrollToEnd(lv));
		dragUpUntil(lv, () -> lv.getCount() == 12);
	}

	@Test
	public void anUnreadOrFailedFansPageIsAskedAgain() throws Exception {
		int lan = newUser("lan", "兰亭");
		// Twelve fans, each a newly created user, give pages of 10 and 2.
		for (int i = 0; i < 12; i++) post(43, "userID", lan + "", "fansID", newUser("f" + i, "粉" + i) + "", "isFollow", "1");
		Intent in = new Intent().putExtra("userID", lan).putExtra("type", 1);
		ActivityFollowFans[] f = { null };
		whileAnswering(200, "x", () -> f[0] = start(ActivityFollowFans.class, in).get());
		assertNotEquals(View.VISIBLE, f[0].findViewById(R.id.loading_view).getVisibility());
		ListView lv = list(start(ActivityFollowFans.class, in).get());
		waitFor(() -> lv.getCount() == 10);
		Action more = () -> scrollToEnd(lv);
		// One failed and one unreadable load-more in a row; neither may stop the next drag from
		// fetching the remaining 2.
		whileFailing(more);
		whileAnswering(200, "x", more);
		dragUpUntil(lv, () -> lv.getCount() == 12);
	}

	@Test
	public void anEmptyReplyToTheChatsPollKeepsTheChat() throws Exception {
		User user = new User();
		user.setId(newUser("lan", "兰亭"));
		login("qingzhu", "123456");
		start(ActivityChat.class, new Intent().putExtra("user", user));
		whileAnswering(200, "", () -> Thread.sleep(1500)); // the poll asks a second after the start
	}
}
