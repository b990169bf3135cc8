package com.evvaria.people;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.evvaria.AppTestBase;
import com.evvaria.R;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the people tests (a user's page, fans and follows, chat, message board, notices). */
abstract class PeopleBase extends AppTestBase {
	private final List<ActivityController<?>> screens = new ArrayList<>();

	/** A user no seed holds (password 123456); returns its id. */
	static int newUser(String username, String nickname) {
		return Store.I(Server.store().add("users", Store.row("username", username, "password", "123456", "nickname", nickname,
				"address", "杭州市西湖区", "contact", "QQ 900100", "registeTime", "2016-04-05 08:30:00")), "id");
	}

	/** Sends a request as another user's app sends it (texts escaped as the app escapes them). */
	static String post(int reqType, String... kv) {
		String[] k = new String[kv.length / 2], v = new String[kv.length / 2];
		for (int i = 0; i < k.length; i++) {
			k[i] = kv[2 * i];
			v[i] = kv[2 * i].matches("message|param_4") ? StringUtils.stringToUnicode(kv[2 * i + 1]).replace("\\", "\\\\") : kv[2 * i + 1];
		}
		return HttpUtil.doPost(k, v, "http://203.0.113.10/main", reqType);
	}

	<T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(c, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	ActivityUserInfo userPage(int userID) {
		final ActivityUserInfo a = open(ActivityUserInfo.class, new Intent().putExtra("userID", userID + ""));
		waitFor(() -> list(a).getAdapter() != null && !text(a, R.id.fans_tv).equals("粉丝"));
		return a;
	}

	/** The screen that a started last, once it has started one; opened with its intent. */
	@SuppressWarnings("unchecked")
	Activity next(final Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		return open((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	static Intent started(final Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static ListView list(Activity a) {
		View v = a.findViewById(R.id.refresh_lv);
		return v != null ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) a.findViewById(R.id.list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a row shows, each followed by "|". */
	static String row(ListView lv, int position) {
		StringBuilder b = new StringBuilder();
		texts(lv.getAdapter().getView(position, null, lv), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
	}

	/** Drags a finger over the view from fromY to toY. */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the screens (the chat's timer with them). */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) c.pause().stop().destroy();
	}
}
