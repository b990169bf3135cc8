/*
 * Exercises the app's pagers under Robolectric. CustomViewPager, which takes a
 * LazyViewPager.OnPageChangeListener, is tested for page-selection callbacks and for its scroll
 * switch. RollViewPager is tested for automatic rolling, indicator backgrounds and tap reporting.
 * Each test builds an activity in setUp, mounts the pager through show so it is attached and laid
 * out, and records callback positions in the shared selected list.
 */
package com.evvaria.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagersTest {

	private Activity activity;
	/**
	 * Positions passed to onPageSelected or onPagerClick. JUnit makes a new test instance per test
	 * method, so each assertion sees only its own test's calls.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Pages added through the deprecated View forms, like the app's adapters. */
	private PagerAdapter titledAdapter(final String... titles) {
		// Each page is a TextView showing its title. It is added at index 0 of the pager and is
		// itself the key object, which is why isViewFromObject compares by identity.
		return new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				TextView tv = new TextView(activity);
				tv.setText(titles[position]);
				((ViewPager) container).addView(tv, 0);
				return tv;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}
		};
	}

	/**
	 * Setting the content view and idling the main looper lets the pager attach and lay out before
	 * the test touches it.
	 */
	private void show(View view) {
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lazyViewPagerReportsTheSelectedPageWithinSetCurrentItem() {
		CustomViewPager pager = new CustomViewPager(activity, null);
		pager.setAdapter(titledAdapter("a", "b", "c", "d"));
		pager.setOffscreenPageLimit(0);
		pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		show(pager);
		pager.setCurrentItem(3, true);
		// The looper is not idled after setCurrentItem, so the callback must fire inside that
		// call. It must report only the target page 3, not pages 1 or 2 on the way.
		assertEquals(Arrays.asList(3), selected);
	}

	@Test
	public void aPagerThatIsNotScrollableIgnoresSwipes() {
		CustomViewPager pager = new CustomViewPager(activity, null);
		pager.setAdapter(titledAdapter("a", "b", "c"));
		pager.setScrollable(false);
		show(pager);
		// A leftward drag from x 400: ten moves of 35 pixels, 10 ms apart, reach 50 at 100 ms,
		// then the finger lifts at 50. That is 350 pixels in all, and with scrolling off the item
		// must stay 0.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 400 - i * 35, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void rollViewPagerRollsAndReportsTheTappedItem() {
		// One indicator per picture URL. The assertions expect the current page's view to get the
		// on drawable and the others the off drawable.
		ArrayList<View> dots = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			dots.add(new View(activity));
		}
		RollViewPager pager = new RollViewPager(activity, dots, android.R.drawable.star_on, android.R.drawable.star_off,
				new RollViewPager.OnPagerClickCallback() {
					@Override
					public void onPagerClick(int position) {
						selected.add(position);
					}
				});
		pager.setUriList(new ArrayList<String>(Arrays.asList("http://h/1.jpg", "http://h/2.jpg", "http://h/3.jpg")));
		// startRoll is called before the pager is shown. Five seconds of looper time must then
		// advance it exactly one page, from 0 to 1.
		pager.startRoll();
		show(pager);
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(android.R.drawable.star_on, shadowOf(dots.get(1).getBackground()).getCreatedFromResId());
		assertEquals(android.R.drawable.star_off, shadowOf(dots.get(0).getBackground()).getCreatedFromResId());

		// Clicks the child whose left edge is at currentItem times the pager width, that is, the
		// page on screen at item 1. The click callback must then receive position 1.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				page.performClick();
			}
		}
		assertEquals(Arrays.asList(1), selected);
	}
}
