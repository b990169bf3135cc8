/*
 * Stand-in for the PullToRefreshStaggeredGridView that Chris Banes' pull-to-refresh library lacks (the
 * served apklib has none): the etsy StaggeredGridView wrapped like PullToRefreshGridView, on the library's
 * PullToRefreshAdapterViewBase, which does the pulling, the modes and the refresh callbacks.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;

/**
 * Only the constructor used for XML inflation exists, unlike PullToRefreshGridView, which can also
 * be built in code.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected final StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		StaggeredGridView gv = new StaggeredGridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}
}
