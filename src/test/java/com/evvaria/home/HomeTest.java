/*
 * Drives the home tab of MainActivity against the store: each test seeds products with work(),
 * opens the screen with openHome(), then checks the banner, its dots, the chosen list, the by-type
 * grid and what a tap starts. openHome() fills main, choice and banner, so tests seed first and
 * read those fields only after calling it. The last two tests check that the screen recovers from
 * unparsable or failed replies.
 */
package com.evvaria.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.bean.Special;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import org.junit.Test;

/** Jobs 2 and 3: the home tab's recommended works (banner, chosen list) and its works by type. */
public class HomeTest extends AppTestBase {

	/** Stores a work of user 2 (more JSON fields in extra). */
	public static JsonObject work(String name, int type, String extra) {
		// name is inserted unescaped, so it must hold no quote; extra is spliced in before the
		// closing brace, so it must be empty or start with a comma.
		return Server.store().add("products", Store.json("{\"userID\":2,\"productName\":\"" + name + "\",\"price\":10.0,\"type\":" + type
				+ ",\"homeImg\":\"h.jpg\",\"commendImg\":\"c.jpg\",\"uploadTime\":\"2016-01-01 10:00:00\",\"uploadType\":1" + extra + "}"));
	}

	private MainActivity main;
	private ListView choice;
	private ViewPager banner;

	private void openHome() {
		main = start(MainActivity.class, null).get();
		choice = list(main.findViewById(R.id.pager));
		// The adapter appears once the first chosen-list reply has arrived.
		waitFor(() -> choice.getAdapter() != null);
		banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
	}

	@Test
	public void recommendedBannerOpensItsPageAndAChosenWorkOpens() {
		work("春江图", 2, ",\"isCommend\":true,\"advertisement\":{\"advType\":1,\"advUrl\":\"http://203.0.113.10/res?f=ad.html\"}");
		work("寒林", 2, ",\"isChoice\":true");
		openHome();
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.dots_ll)).getChildCount());
		// One row leads the list, so the first work, 寒林, sits at row 1.
		assertEquals(1 + 4, choice.getAdapter().getCount());
		assertEquals("寒林", text(row(choice, 1), R.id.product_name_tv));

		// advType 1 opens ActivityWebView on the advUrl.
		banner.getChildAt(0).performClick();
		ActivityWebView page = next(main);
		assertEquals("http://203.0.113.10/res?f=ad.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		tap(choice, 1);
		assertEquals("寒林", opened(main));
	}

	@Test
	public void bannerOpensItsWorkOrItsSpecialAndDotsFollowThePage() {
		JsonObject s = Server.store().add("specials", Store.row("specialName", "冬雪专题", "videoUrl", "", "type", 3));
		work("雪景", 2, ",\"isCommend\":true,\"advertisement\":{\"advType\":3,\"advSpecialID\":" + Store.I(s, "id") + "}");
		work("梅花", 2, ",\"isCommend\":true,\"advertisement\":{\"advType\":2}");
		openHome();
		// Page 0 is the work added last, 梅花, and advType 2 opens that work.
		banner.getChildAt(0).performClick();
		assertEquals("梅花", opened(main));
		banner.setCurrentItem(1, false);
		// idle() lets the page-change callback move the dot_focus background to dot 1.
		idle();
		View dot1 = ((ViewGroup) main.findViewById(R.id.dots_ll)).getChildAt(1);
		assertEquals(R.drawable.dot_focus, shadowOf(dot1.getBackground()).getCreatedFromResId());
		page(banner, 1).performClick();
		// advType 3 sends the Special named by advSpecialID as the special extra.
		assertEquals("冬雪专题", ((Special) nextIntent(main).getSerializableExtra("special")).getSpecialName());
	}

	@Test
	public void chosenWorksComeInPagesOfTen() {
		for (int i = 0; i < 12; i++) work("小品" + i, 1, ",\"isChoice\":true");
		openHome();
		// Twelve chosen works are added, but one page gives ten rows after the leading one.
		assertEquals(1 + 10, choice.getAdapter().getCount());
		choice.setSelection(10);
		// The drag loads the next page, which brings the list to fifteen works.
		dragUpUntil(choice, () -> choice.getAdapter().getCount() == 1 + 15);
	}

	@Test
	public void worksByTypeInPagesAndATapOpensTheWork() {
		for (int i = 0; i < 11; i++) work("行书" + i, 3, "");
		openHome();
		tab(main.findViewById(android.R.id.content), 1);
		View tab = page(main.findViewById(R.id.pager), 1);
		assertEquals("最新作品", text(tab, R.id.title_tv));
		PullToRefreshStaggeredGridView ptr = (PullToRefreshStaggeredGridView) tab.findViewById(R.id.product_gv);
		final StaggeredGridView grid = ptr.getRefreshableView();
		waitFor(() -> grid.getAdapter() != null);
		tab.findViewById(R.id.shufa_rb).performClick();
		// Ten of the eleven type 3 works make the first page; the load-more brings the adapter
		// count to 12.
		waitFor(() -> count(grid) == 10);
		dragUpUntil(ptr, () -> grid.getAdapter().getCount() == 12);
		grid.performItemClick(grid.getChildAt(0), grid.getFirstVisiblePosition(), 0);
		assertTrue(opened(main).startsWith("行书"));
	}

	@Test
	public void anUnparsableBannerEndsTheLoading() throws Exception {
		whileAnswering(200, "x", () -> main = start(MainActivity.class, null).get());
		// Body x cannot be parsed, yet the loading view must still end INVISIBLE.
		assertEquals(View.INVISIBLE, page(main.findViewById(R.id.pager), 0).findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void aFailedOrUnparsableLoadMoreIsAskedAgain() throws Exception {
		for (int i = 0; i < 12; i++) work("小品" + i, 1, ",\"isChoice\":true");
		openHome();
		choice.setSelection(10);
		// A failed and then an unparsable load-more must not stop the next drag from loading.
		whileFailing(() -> drag(choice, choice.getHeight() - 10, 50));
		whileAnswering(200, "x", () -> drag(choice, choice.getHeight() - 10, 50));
		dragUpUntil(choice, () -> choice.getAdapter().getCount() == 1 + 15);
	}
}
