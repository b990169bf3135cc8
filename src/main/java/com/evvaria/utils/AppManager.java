/*
 * Keeps a reference to the main activity for other code to reach. It also offers static helpers
 * that show or hide the soft keyboard for whichever view has focus.
 */
package com.evvaria.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 主界面 (各页从它启动) 与软键盘
 */
public class AppManager {

	/**
	 * The instance is made eagerly with the class, so getInstance never returns null. mainActivity
	 * stays null until the main activity registers.
	 */
	private static final AppManager instance = new AppManager();
	private Activity mainActivity;

	public static AppManager getInstance() {
		return instance;
	}

	public Activity getMainActivitry() {
		return mainActivity;
	}

	/**
	 * The main activity registers itself here when it is created.
	 */
	public void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	/**
	 * Shows the keyboard for the focused view; may be called from any thread.
	 */
	public static void showKeyboard(final Activity activity) {
		// This is posted to the UI thread because the focus and the input method are UI state.
		// With no focused view, nothing is shown.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View focus = activity.getCurrentFocus();
				if (focus != null)
					((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus,
							InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public static void hideKeyboard(Activity activity) {
		// Unlike showKeyboard, this runs on the calling thread. The focused view's window token
		// identifies the window whose keyboard closes.
		View focus = activity.getCurrentFocus();
		if (focus != null)
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
