/*
 * Drives ExpandTabView under Robolectric with two FilterView panels that record every show and
 * hide call in one shared log. The test then checks the order of those calls, which panel is
 * attached to the window after each tab click, and what onPressBack returns.
 */
package com.evvaria.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvaria.discovery.ViewBaseAction;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandTabViewTest {

	/**
	 * Shared by every FilterView of the test. Each show or hide appends an entry such as "show
	 * t;", so one string comparison checks the whole call order.
	 */
	private final StringBuilder log = new StringBuilder();

	/**
	 * A panel that is also a TextView, so it can be passed to setValue as a View. Its text doubles
	 * as the name written into the log.
	 */
	class FilterView extends TextView implements ViewBaseAction {
		FilterView(Context context, String name) {
			super(context);
			setText(name);
		}

		@Override
		public void show() {
			log.append("show ").append(getText()).append(';');
		}

		@Override
		public void hide() {
			log.append("hide ").append(getText()).append(';');
		}
	}

	@Test
	public void aTabOpensItsViewAloneAndBackClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExpandTabView tabView = new ExpandTabView(activity, null);
		activity.setContentView(tabView);
		FilterView type = new FilterView(activity, "t"), distance = new FilterView(activity, "d");
		tabView.setValue(new ArrayList<String>(Arrays.asList("类型", "距离")),
				new ArrayList<View>(Arrays.<View>asList(type, distance)));
		// Idling the main looper runs the work queued so far, so the first click meets fully
		// set-up tabs.
		shadowOf(Looper.getMainLooper()).idle();

		tabView.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(type.isAttachedToWindow());
		// Opening the second tab while the first is open must hide t before showing d, which gives
		// the log checked below and detaches t.
		tabView.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("show t;hide t;show d;", log.toString());
		assertFalse(type.isAttachedToWindow());
		assertTrue(distance.isAttachedToWindow());
		// The first back press returns true because a panel was open, and it hides d. The second
		// finds nothing open and returns false.
		assertTrue(tabView.onPressBack());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("show t;hide t;show d;hide d;", log.toString());
		assertFalse(distance.isAttachedToWindow());
		assertFalse(tabView.onPressBack());
	}
}
