/*
 * Tests the launcher's main screen end to end. launch() starts it and keeps its decor view in
 * root, which each test then searches. The helper shows walks the view tree for a visible text,
 * and the tests poll for it with waitFor.
 */
package com.evvaria;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.evvaria.login.LoginActivity;
import com.evvaria.server.Server;
import com.evvaria.upload.UploadPopWindow;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher's main screen, its four tabs, the notice badge, the "+" button and SDKReceiver. */
public class MainScreenTest extends AppTestBase {

	private View root;

	private MainActivity launch() {
		MainActivity activity = start(MainActivity.class, null).get();
		root = activity.getWindow().getDecorView();
		return activity;
	}

	/** Whether a shown TextView under the view holds the text. */
	static boolean shows(View view, String text) {
		// A hidden view hides its whole subtree, so the search stops there.
		if (!view.isShown()) return false;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void tabsShowTheirPagesAndTheBadgeTheUnreadCount() {
		// The user logs in before launch, so the screen finds its notices on its first load.
		int me = login("moxiang", "123456").getId();
		for (int i = 0; i < 2; i++) {
			JsonObject notice = new JsonObject();
			notice.addProperty("userID", me);
			notice.addProperty("opType", 5);
			Server.store().add("notices", notice);
		}
		launch();
		final TextView badge = (TextView) root.findViewById(R.id.count_tv);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// Two notices stored for this user give a badge of "2".
		assertEquals("2", badge.getText().toString());
		// home: the chosen works under the banner
		waitFor(() -> count(list(root)) > 1);

		root.findViewById(R.id.rb_discovery_page).performClick();
		waitFor(() -> root.findViewById(R.id.nearby_person_bar).isShown());
		root.findViewById(R.id.rb_motang_page).performClick();
		waitFor(() -> shows(root, "墨堂") && shows(root, "油画"));
		root.findViewById(R.id.rb_setting).performClick();
		waitFor(() -> root.findViewById(R.id.txt_login_status).isShown());
		assertEquals("墨香斋", ((TextView) root.findViewById(R.id.txt_login_status)).getText().toString());
	}

	@Test
	public void plusAsksForALoginThenOpensTheMenu() {
		MainActivity activity = launch();
		root.findViewById(R.id.upload_product_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(activity).getComponent().getClassName());
		// Without a login the button only starts the login screen and shows no popup.
		assertNull(popup());

		login("qingzhu", "123456");
		root.findViewById(R.id.upload_product_btn).performClick();
		// After the login, the same button opens the upload menu instead.
		assertTrue(popup() instanceof UploadPopWindow);
	}

	@Test
	public void sdkReceiverToastsItsTwoActions() {
		// Each broadcast action must produce its own toast text.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("network error"));
		waitFor(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("permission check error"));
		waitFor(() -> "key验证错误!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
