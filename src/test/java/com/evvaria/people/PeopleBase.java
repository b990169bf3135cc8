/*
 * Helpers for the people tests. userPage opens a user's page and waits until it has settled.
 * rowText flattens what one list row shows into a string, so a test can compare a whole row at
 * once.
 */
package com.evvaria.people;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.evvaria.AppTestBase;
import com.evvaria.R;
import com.evvaria.discovery.ActivityUserInfo;

/** Helpers of the people tests (a user's page, fans and follows, chat, message board, notices). */
abstract class PeopleBase extends AppTestBase {

	/** The user's page, once it shows the works and the counts and has done with its requests (it asks for the counts twice). */
	static ActivityUserInfo userPage(int userID) {
		final ActivityUserInfo a = start(ActivityUserInfo.class, new Intent().putExtra("userID", userID + "")).get();
		// The fans view shows a bare 粉丝 until its count arrives; waitForQuiet then lets the second
		// counts request finish too.
		waitFor(() -> list(a).getAdapter() != null && !text(a, R.id.fans_tv).equals("粉丝"));
		waitForQuiet();
		return a;
	}

	/** The texts a row shows, each followed by "|". */
	static String rowText(ListView lv, int position) {
		StringBuilder b = new StringBuilder();
		// The row view is built fresh from the adapter, so rows that are not on screen can be read
		// too.
		texts(lv.getAdapter().getView(position, null, lv), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		// An invisible or gone view is skipped along with all its children; the texts are
		// collected depth first, in child order.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
	}
}
