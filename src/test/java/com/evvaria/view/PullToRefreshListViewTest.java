/*
 * Checks when PullToRefreshListView asks its OnRefreshListener for work, under Robolectric. A list
 * of three rows at 480 by 800 is dragged with AppTestBase's drag helper, and counters record each
 * pull-down refresh and each request for more rows. setUp turns pull-load off, so the pull-up
 * counts below follow only the scroll-load switch the test flips.
 */
package com.evvaria.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvaria.AppTestBase;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PullToRefreshListViewTest extends AppTestBase {

	private PullToRefreshListView ptrLv;
	private int pullDowns, pullUps;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ptrLv = new PullToRefreshListView(activity);
		activity.setContentView(ptrLv);
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDowns++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullUps++;
			}
		});
		ptrLv.getRefreshableView().setAdapter(
				new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		layout();
	}

	/**
	 * Measures and lays out at exactly 480 by 800 and then idles, since child positions exist only
	 * after a layout pass. dragOver repeats this after every drag, so the next drag starts from a
	 * settled view.
	 */
	private void layout() {
		ptrLv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ptrLv.layout(0, 0, 480, 800);
		idle();
	}

	/** A finger drawn over the list from fromY to toY, then a layout pass. */
	private void dragOver(float fromY, float toY) {
		drag(ptrLv, fromY, toY);
		layout();
	}

	@Test
	public void scrollingToTheEndAsksForMoreOnlyWhenScrollLoadIsOnAndThereIsMore() {
		// A 160-pixel upward drag takes the three-row list to its end. With scroll-load off,
		// nothing is asked for.
		dragOver(180, 20);
		assertEquals("scroll-load off", 0, pullUps);

		ptrLv.setScrollLoadEnabled(true);
		ptrLv.setHasMoreData(false);
		dragOver(180, 20);
		assertEquals("no more data", 0, pullUps);

		// With more data, the first drag to the end asks once. A second drag before
		// onPullUpRefreshComplete must not ask again, and the drag after it does.
		ptrLv.setHasMoreData(true);
		dragOver(180, 20);
		assertEquals(1, pullUps);
		dragOver(180, 20);
		assertEquals("still loading", 1, pullUps);
		ptrLv.onPullUpRefreshComplete();
		dragOver(180, 20);
		assertEquals(2, pullUps);
		assertEquals(0, pullDowns);
	}

	@Test
	public void pullingDownFarEnoughAsksForARefresh() {
		// A 30-pixel pull stays below the refresh threshold, while a 500-pixel pull passes it and
		// calls onPullDownToRefresh once.
		dragOver(100, 130);
		assertEquals("a short pull", 0, pullDowns);
		dragOver(100, 600);
		assertEquals(1, pullDowns);
		assertEquals(0, pullUps);
	}
}
