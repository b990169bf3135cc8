/*
 * Adds no behaviour of its own. It passes construction through to ViewPager and declares an
 * OnPageChangeListener that only renames ViewPager's own, so lazy loading rests entirely on the
 * owner's listener.
 */
package com.evvaria.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose pages load their data lazily: the owner loads a page in onPageSelected,
 * which setCurrentItem dispatches whenever the current page changes. The support ViewPager
 * keeps at least one page on each side attached (a limit of 0 counts as 1); attaching a page's
 * view loads nothing.
 */
public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
