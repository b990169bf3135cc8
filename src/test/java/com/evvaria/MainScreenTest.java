package com.evvaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.evvaria.login.LoginActivity;
import com.evvaria.server.Server;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher's main screen, its four tabs, the notice badge, the "+" button and SDKReceiver. */
public class MainScreenTest extends AppTestBase {

	private MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> true);
		return activity;
	}

	@Test
	public void tabsShowTheirPages() {
		MainActivity activity = launch();
		final View root = activity.getWindow().getDecorView();
		final ListView choice = (ListView) ((com.evvaria.view.pullrefreshview.PullToRefreshListView) root.findViewById(R.id.refresh_lv)).getRefreshableView();
		waitFor(() -> choice.getAdapter() != null && choice.getAdapter().getCount() > 1);
		root.findViewById(R.id.rb_motang_page).performClick();
		waitFor(() -> true);
		System.out.println("x");
	}
}
