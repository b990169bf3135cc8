package com.evvaria.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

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

	private void layout() {
		ptrLv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ptrLv.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger over the view from fromY to toY and lifts it. */
	private void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, toY, 0));
		layout();
	}

	@Test
	public void scrollingToTheEndAsksForMoreOnlyWhenScrollLoadIsOnAndThereIsMore() {
		drag(ptrLv, 180, 20);
		assertEquals("scroll-load off", 0, pullUps);

		ptrLv.setScrollLoadEnabled(true);
		ptrLv.setHasMoreData(false);
		drag(ptrLv, 180, 20);
		assertEquals("no more data", 0, pullUps);

		ptrLv.setHasMoreData(true);
		drag(ptrLv, 180, 20);
		assertEquals(1, pullUps);
		drag(ptrLv, 180, 20);
		assertEquals("still loading", 1, pullUps);
		ptrLv.onPullUpRefreshComplete();
		drag(ptrLv, 180, 20);
		assertEquals(2, pullUps);
		assertEquals(0, pullDowns);
	}

	@Test
	public void pullingDownFarEnoughAsksForARefresh() {
		drag(ptrLv, 100, 130);
		assertEquals("a short pull", 0, pullDowns);
		drag(ptrLv, 100, 600);
		assertEquals(1, pullDowns);
		assertEquals(0, pullUps);
	}
}
