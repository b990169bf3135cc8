/*
 * Drives `ActivitySearch`: `openSearch` starts it and keeps its pull-to-refresh grid and the inner
 * `StaggeredGridView`. `search` types a key and taps the search text, so `openSearch` must run
 * first in every test. The tests cover a search reached from the home pager's title bar, a tap on
 * a result, the empty-key toast, a failed request, and paging by ten.
 */
package com.evvaria.search;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.home.HomeTest;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 6: searching works from a title bar's search button. */
public class SearchTest extends AppTestBase {

	/**
	 * Set by `openSearch`; the helpers below read these three fields.
	 */
	private ActivitySearch search;
	private PullToRefreshStaggeredGridView results;
	private StaggeredGridView grid;

	private void search(String key) {
		type(search, R.id.search_edit, key);
		search.findViewById(R.id.search_txt).performClick();
	}

	private void openSearch(Intent intent) {
		search = start(ActivitySearch.class, intent).get();
		results = (PullToRefreshStaggeredGridView) search.findViewById(R.id.lv_search_result);
		grid = results.getRefreshableView();
	}

	@Test
	public void aKeywordFindsWorksAndATapOpensOne() {
		HomeTest.work("踏雪寻梅", 2, "");
		HomeTest.work("寻梅图", 2, "");
		MainActivity main = mainTab(R.id.rb_motang_page).get();
		// The pager builds page 2 asynchronously, and its title bar holds the search button, so
		// wait for it.
		waitFor(() -> page(main.findViewById(R.id.viewpager), 2) != null);
		page(main.findViewById(R.id.viewpager), 2).findViewById(R.id.search_btn).performClick();
		openSearch(nextIntent(main));
		search("寻梅");
		// The adapter is set only once the reply has arrived.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// The opened work is read back with `opened` to prove the tap reached the right result.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("踏雪寻梅", opened(search));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndAFailedSearchStopsLoading() throws Exception {
		openSearch(null);
		search("");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// A refused empty key must leave the loading view hidden.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.loading_view).getVisibility());
		// A failed request must hide the loading view again.
		whileFailing(() -> search("山水"));
		assertEquals(View.INVISIBLE, search.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void resultsComeInPagesOfTen() {
		for (int i = 0; i < 13; i++) HomeTest.work("竹石" + i, 2, "");
		openSearch(null);
		search("竹石");
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(10, grid.getAdapter().getCount());
		// Thirteen matches come as 10 and then 3 after the drag.
		dragUpUntil(results, () -> grid.getAdapter().getCount() == 13);
		// After the last page the grid is left to pull only from the start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, results.getMode());
	}
}
