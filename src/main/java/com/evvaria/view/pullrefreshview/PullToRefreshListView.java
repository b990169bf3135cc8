/*
 * Supplies a plain ListView and the two readiness tests the base needs, and reports reaching the
 * end when scrolling settles.
 */
package com.evvaria.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView; scrolling to the last item counts as reaching the end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checks when a fling starts or scrolling stops, never during a drag.
				if (scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
					onScrolledToEnd();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
			}
		});
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		View first = lv.getChildAt(0);
		// An empty list always counts as at the top. Otherwise item 0 must be showing, with its
		// top not above the top padding.
		return first == null || (lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// For example, 20 items with last visible position 19, and the last child's bottom at 1000
		// in a 1000-pixel list without padding: ready.
		return adapter != null && last != null && lv.getLastVisiblePosition() >= adapter.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
