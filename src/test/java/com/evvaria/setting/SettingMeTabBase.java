package com.evvaria.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the me tab's tests: open a screen from the me tab, touch a list, confirm a dialog. */
public abstract class SettingMeTabBase extends AppTestBase {

	/** Taps the me tab of the main screen, then its bar, and opens the screen the bar starts. */
	protected static <T extends Activity> T fromMe(int bar, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_setting).performClick();
		waitFor(() -> true);
		main.findViewById(bar).performClick();
		return open(main, screen);
	}

	/** The screen that from started last, opened with the intent it was given. */
	protected static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.refresh_lv)).getRefreshableView();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static View row(ListView lv, int position) {
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	protected static void tap(ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, position);
		waitFor(() -> true);
	}

	/** A finger held on the row until the long press fires, then lifted. */
	protected static void longPress(ListView lv, int position) {
		float y = row(lv, position).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, y, 0));
		waitFor(() -> true);
	}

	/** A finger drawn over the view from fromY to toY (up: scrolls on; down at the top: refreshes). */
	protected static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, toY, 0));
		waitFor(() -> true);
	}

	/** Scrolls the list up until it holds count rows (the next page arrived). */
	protected static void scrollUntil(ListView lv, int count) {
		waitFor(() -> {
			if (lv.getCount() < count) drag(lv, 400, 20);
			return lv.getCount() == count;
		});
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses the OK button of the dialog on screen (the app puts OK on the negative side). */
	protected static void ok() {
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
	}
}
