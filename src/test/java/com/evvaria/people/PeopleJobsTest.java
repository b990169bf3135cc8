/*
 * Covers a user's page, the fans and follows lists, chat, the message board and notices. Each test
 * makes a user named lan, seeds rows either directly or through numbered server requests, logs in
 * when the screen needs a viewer, and opens the page through userPage or a started screen. It then
 * checks what the rows show, which rows the server store gains, and the intents the taps fire.
 */
package com.evvaria.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.evvaria.R;
import com.evvaria.bean.Product;
import com.evvaria.bean.User;
import com.evvaria.comment.ActivityMessageTab;
import com.evvaria.discovery.ActivityChat;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.notice.ActivityNoticeList;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.setting.ActivityFollowFans;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;

/** Jobs 13 to 16: a user's page, fans and follows, chat, message board, notices. */
public class PeopleJobsTest extends PeopleBase {

	/**
	 * Throws if the table is empty.
	 */
	private static JsonObject last(String table) {
		List<JsonObject> rows = Server.store().all(table);
		return rows.get(rows.size() - 1);
	}

	@Test
	public void userPageShowsProfileWorksAndCountsAndFollows() throws Exception {
		int lan = newUser("lan", "兰亭", "address", "杭州市西湖区", "contact", "QQ 900100", "registeTime", "2016-04-05 08:30:00");
		Server.store().add("products", Store.row("userID", lan, "productInfo", "竹石图", "uploadTime", "2016-05-01 09:00:00"));
		Server.store().add("products", Store.row("userID", lan, "productInfo", "墨梅", "uploadTime", "2016-05-02 09:00:00"));
		// User 3 follows lan and leaves one board message, so the page should show 1 fan and
		// 留言(1).
		post(43, "userID", lan + "", "fansID", "3", "isFollow", "1");
		post(30, "user_id", lan + "", "msg_user_id", "3", "message", "好");
		login("qingzhu", "123456");
		ActivityUserInfo page = userPage(lan);
		ListView works = list(page);
		assertEquals("兰亭", text(page, R.id.title_tv));
		// Row 0 of the list is the profile, so two works make three rows. The registration date is
		// shown without its time.
		assertTrue(rowText(works, 0).contains("|杭州市西湖区|QQ 900100|2016-04-05|"));
		assertEquals(3, works.getAdapter().getCount());
		// The newer work, 墨梅, comes first at row 1.
		assertTrue(rowText(works, 1).contains("墨梅"));
		assertEquals("1 粉丝 0 关注 留言(1) 关注", text(page, R.id.fans_tv) + " " + text(page, R.id.follow_tv) + " "
				+ text(page, R.id.message_tv) + " " + text(page, R.id.follow_btn));

		page.findViewById(R.id.follow_btn).performClick();
		waitFor(() -> text(page, R.id.follow_btn).equals("取消关注"));
		assertEquals("2 粉丝", text(page, R.id.fans_tv));
		// The logged-in user, qingzhu, is user 2, so following adds a row with fansID 2 and
		// unfollowing removes it.
		assertEquals(2, Store.I(last("follows"), "fansID"));
		page.findViewById(R.id.follow_btn).performClick();
		waitFor(() -> text(page, R.id.fans_tv).equals("1 粉丝"));
		assertEquals("关注", text(page, R.id.follow_btn));
		assertTrue(Server.store().where("follows", "fansID", 2).isEmpty());

		// Row 2 is the older work, 竹石图, which opens the product detail screen.
		works.performItemClick(null, 2, 0);
		Intent work = nextIntent(page);
		assertEquals(ProductDetailActivity.class.getName(), work.getComponent().getClassName());
		assertEquals("竹石图", ((Product) work.getSerializableExtra("product")).getProductInfo());
		page.findViewById(R.id.message_bar).performClick();
		assertEquals(lan, nextIntent(page).getIntExtra("userID", 0));
	}

	@Test
	public void fansAndFollowsListsOpenAUsersPage() throws Exception {
		int lan = newUser("lan", "兰亭");
		post(43, "userID", lan + "", "fansID", "3", "isFollow", "1");
		post(43, "userID", lan + "", "fansID", "4", "isFollow", "1");
		// lan follows user 1, which makes the follows list one row long.
		post(43, "userID", "1", "fansID", lan + "", "isFollow", "1");
		ActivityUserInfo page = userPage(lan);
		page.findViewById(R.id.fans_bar).performClick();
		ActivityFollowFans fans = next(page);
		waitFor(() -> list(fans).getAdapter() != null);
		assertEquals("粉丝列表", text(fans, R.id.title_tv));
		// Users 3 and 4 follow lan; the later follow, user 4 (纸鸢画材), is listed first, so row 1
		// opens user 3.
		assertEquals("纸鸢画材|北京市西城区|", rowText(list(fans), 0));
		assertEquals("丹青装裱|北京市东城区|", rowText(list(fans), 1));
		list(fans).performItemClick(null, 1, 0);
		assertEquals("3", nextIntent(fans).getStringExtra("userID"));

		page.findViewById(R.id.follow_bar).performClick();
		ActivityFollowFans follows = next(page);
		waitFor(() -> list(follows).getAdapter() != null);
		assertEquals("关注列表", text(follows, R.id.title_tv));
		assertEquals(1, list(follows).getCount());
		assertEquals("墨香斋|北京市东城区|", rowText(list(follows), 0));
	}

	@Test
	public void chatShowsEarlierMessagesSendsAndFetchesNewOnes() throws Exception {
		int lan = newUser("lan", "兰亭");
		post(46, "senderID", lan + "", "receiverID", "2", "message", "在吗？");
		login("qingzhu", "123456");
		ActivityUserInfo page = userPage(lan);
		page.findViewById(R.id.chat_btn_image).performClick();
		ActivityChat chat = next(page);
		ListView talk = list(chat);
		waitFor(() -> talk.getAdapter() != null);
		assertEquals("兰亭", text(chat, R.id.txt_user_chat));
		assertTrue(rowText(talk, 0).endsWith("|在吗？|"));
		// A row received from the other side hides the own-message view; a sent row below hides
		// the other's.
		assertEquals(View.GONE, talk.getAdapter().getView(0, null, talk).findViewById(R.id.my_msg_tv).getVisibility());

		type(chat, R.id.et_sendmessage, "在，请讲");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> talk.getCount() == 2 && Server.store().all("notices").size() == 1);
		assertEquals(View.GONE, talk.getAdapter().getView(1, null, talk).findViewById(R.id.other_msg_tv).getVisibility());
		assertTrue(rowText(talk, 1).endsWith("|在，请讲|"));
		assertEquals("", text(chat, R.id.et_sendmessage));
		assertEquals(lan, Store.I(last("chats"), "receiverID"));
		JsonObject notice = last("notices");
		// Sending stores a chat row for lan and a notice to lan of type 5 whose param1 is the
		// sender, user 2.
		assertEquals(lan + " 5 2", Store.I(notice, "userID") + " " + Store.I(notice, "opType") + " " + Store.I(notice, "param1"));

		post(46, "senderID", lan + "", "receiverID", "2", "message", "想买那幅竹石图");
		// The message posted on the server shows up without any tap, so the chat screen keeps
		// fetching new messages.
		waitFor(() -> talk.getCount() == 3);
		assertTrue(rowText(talk, 2).endsWith("|想买那幅竹石图|"));
	}

	@Test
	public void messageBoardShowsPostsAndRepliesToATappedRow() throws Exception {
		int lan = newUser("lan", "兰亭");
		post(30, "user_id", lan + "", "msg_user_id", "3", "message", "画得真好");
		login("qingzhu", "123456");
		ActivityUserInfo page = userPage(lan);
		page.findViewById(R.id.message_bar).performClick();
		ActivityMessageTab board = next(page);
		ListView lv = list(board);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("丹青装裱|画得真好|", rowText(lv, 0));

		lv.performItemClick(null, 0, 0);
		EditText input = (EditText) board.findViewById(R.id.et_sendmessage);
		// Tapping a row fills the input with a reply prefix naming the author of that row.
		assertEquals("回复丹青装裱: ", input.getText().toString());
		input.append("同感");
		board.findViewById(R.id.btn_send).performClick();
		waitFor(() -> lv.getCount() == 2 && Server.store().all("notices").size() == 1);
		// The new post goes to the top of the board; the input is cleared, and a notice of type 1
		// goes to lan.
		assertEquals("青竹画室|回复丹青装裱: 同感|", rowText(lv, 0));
		assertEquals("", input.getText().toString());
		assertEquals(lan + " 2", Store.I(last("boardMessages"), "userID") + " " + Store.I(last("boardMessages"), "msgUserID"));
		assertEquals(lan + " 1 2", Store.I(last("notices"), "userID") + " " + Store.I(last("notices"), "opType") + " "
				+ Store.I(last("notices"), "param1"));
	}

	@Test
	public void noticesShowWhatOthersLeftAndOpenTheUserTheWorkOrTheChat() throws Exception {
		int lan = newUser("lan", "兰亭");
		int work = Store.I(Server.store().add("products", Store.row("userID", lan, "productName", "竹石图")), "id");
		// Three notices for lan: a work comment (type 2, its work in param_2), a board message
		// (type 1) and a chat message (type 5), each from the user in param_1.
		post(33, "op_type", "2", "user_id", lan + "", "param_1", "3", "param_2", work + "", "param_4", "构图好");
		post(33, "op_type", "1", "user_id", lan + "", "param_1", "4", "param_4", "来看看");
		post(33, "op_type", "5", "user_id", lan + "", "param_1", "2", "param_4", "在吗");
		login("lan", "123456");
		ActivityNoticeList notices = start(ActivityNoticeList.class, new Intent()).get();
		ListView lv = list(notices);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getCount());
		// The newest notice is listed first, so the order is the reverse of posting.
		assertEquals("收到新私信|在吗|", rowText(lv, 0));
		assertEquals("留言板有新留言|来看看|", rowText(lv, 1));
		assertEquals("作品有新评论|构图好|", rowText(lv, 2));

		lv.performItemClick(null, 0, 0);
		// The chat notice hands over its sender as a User, here user 2.
		User other = (User) nextIntent(notices).getSerializableExtra("user");
		assertEquals("2 青竹画室", other.getId() + " " + other.getNickname());
		lv.performItemClick(null, 1, 0);
		Intent user = nextIntent(notices);
		// The board notice opens the page of user 4, passed as a string extra.
		assertEquals(ActivityUserInfo.class.getName() + " 4", user.getComponent().getClassName() + " " + user.getStringExtra("userID"));
		lv.performItemClick(null, 2, 0);
		// The comment notice opens the commented work.
		assertEquals(work, ((Product) nextIntent(notices).getSerializableExtra("product")).getId());
	}
}
