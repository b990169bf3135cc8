/*
 * Main screen: a fresh start places a HomeFragment2 in the window's content area, and a return
 * from another screen asks it to refresh. The activity registers itself with AppManager and owns
 * the SlidingMenu that BasePage fetches for pages created with it as context.
 */
package com.evvaria;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evvaria.utils.AppManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 主界面: 承载 HomeFragment2 的四个标签页
 */
public class MainActivity extends FragmentActivity {

	private SlidingMenu sm = new SlidingMenu();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().setMainActivity(this);
		// After a restore the fragment manager brings the old fragment back itself; replacing it
		// here would drop that fragment and its state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new HomeFragment2()).commit();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// back from another screen (a login, a new notice): the current tab and the badge are brought up to date;
		// the first start needs nothing more, HomeFragment2 has just loaded them
		HomeFragment2 home = (HomeFragment2) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (home != null && home.getView() != null) {
			home.refresh();
		}
	}

	public SlidingMenu getSlidingMenu() {
		return sm;
	}
}
