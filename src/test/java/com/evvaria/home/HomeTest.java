package com.evvaria.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.bean.Product;
import com.evvaria.bean.Special;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 2 and 3: the home tab's recommended works (banner, chosen list) and its works by type. */
public class HomeTest extends AppTestBase {

	/** Stores a work of user 2 (more JSON fields in extra). */
	public static JsonObject work(String name, int type, String extra) {
		return Server.store().add("products", Store.json("{\"userID\":2,\"productName\":\"" + name + "\",\"price\":10.0,\"type\":" + type
				+ ",\"homeImg\":\"h.jpg\",\"commendImg\":\"c.jpg\",\"uploadTime\":\"2016-01-01 10:00:00\",\"uploadType\":1" + extra + "}"));
	}

	/** Taps the tab i of the screen's (first) tab indicator. */
	public static void tab(View root, int i) {
		((ViewGroup) ((ViewGroup) root.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(i).performClick();
	}

	/** The list of the pull list in v. */
	public static ListView list(View v) {
		return ((PullToRefreshListView) v.findViewById(R.id.refresh_lv)).getRefreshableView();
	}

	/** The name of the work the screen opened last. */
	public static String opened(Activity a) {
		return ((Product) shadowOf(a).getNextStartedActivity().getSerializableExtra("product")).getProductName();
	}

	/** The page the pager shows at index i (the pages lie side by side). */
	public static View page(View pager, int i) {
		ViewGroup g = (ViewGroup) pager;
		for (int k = 0; k < g.getChildCount(); k++)
			if (g.getChildAt(k).getLeft() == i * g.getWidth()) return g.getChildAt(k);
		return null;
	}

	/** Drags a finger up over the list or grid until done holds (more has arrived). */
	public static void dragUpUntil(View view, BooleanSupplier done) {
		for (int k = 0; k < 15 && !done.getAsBoolean(); k++) {
			long t = SystemClock.uptimeMillis();
			int h = view.getHeight() - 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h, 0));
			for (int i = 1; i <= 10; i++)
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, h - i * h / 11, 0));
			// lifted long after the last move: no fling
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, h - 10 * h / 11, 0));
			LockSupport.parkNanos(150_000_000);
			waitFor(() -> true);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs action while requests are answered 500, until one was and its reply has run. */
	public static void whileFailing(Runnable action) throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		down.createContext("/", ex -> {
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(500, -1);
			ex.close();
			hits.incrementAndGet();
		});
		down.start();
		System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
		action.run();
		waitFor(() -> hits.get() > 0);
		Thread.sleep(300);
		waitFor(() -> true);
		down.stop(0);
		System.setProperty("http.proxyPort", String.valueOf(Server.port()));
	}

	private MainActivity main;
	private ListView choice;
	private ViewPager banner;

	private void openHome() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		choice = list(main.findViewById(R.id.pager));
		waitFor(() -> choice.getAdapter() != null);
		banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
	}

	@Test
	public void recommendedBannerOpensItsPageAndAChosenWorkOpens() {
		work("春江图", 2, ",\"isCommend\":true,\"advertisement\":{\"advType\":1,\"advUrl\":\"http://203.0.113.10/res?f=ad.html\"}");
		work("寒林", 2, ",\"isChoice\":true");
		openHome();
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.dots_ll)).getChildCount());
		assertEquals(1 + 4, choice.getAdapter().getCount());
		assertEquals("寒林", ((TextView) choice.getChildAt(1).findViewById(R.id.product_name_tv)).getText());

		banner.getChildAt(0).performClick();
		ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("http://203.0.113.10/res?f=ad.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		choice.performItemClick(choice.getChildAt(1), 1, 1);
		assertEquals("寒林", opened(main));
	}

	@Test
	public void bannerOpensItsWorkOrItsSpecialAndDotsFollowThePage() {
		JsonObject s = Server.store().add("specials", Store.row("specialName", "冬雪专题", "videoUrl", "", "type", 3));
		work("雪景", 2, ",\"isCommend\":true,\"advertisement\":{\"advType\":3,\"advSpecialID\":" + Store.I(s, "id") + "}");
		work("梅花", 2, ",\"isCommend\":true,\"advertisement\":{\"advType\":2}");
		openHome();
		banner.getChildAt(0).performClick();
		assertEquals("梅花", opened(main));
		banner.setCurrentItem(1, false);
		waitFor(() -> true);
		View dot1 = ((ViewGroup) main.findViewById(R.id.dots_ll)).getChildAt(1);
		assertEquals(R.drawable.dot_focus, shadowOf(dot1.getBackground()).getCreatedFromResId());
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getLeft() == banner.getWidth()) banner.getChildAt(i).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("冬雪专题", ((Special) shadowOf(main).getNextStartedActivity().getSerializableExtra("special")).getSpecialName());
	}

	@Test
	public void chosenWorksComeInPagesOfTen() {
		for (int i = 0; i < 12; i++) work("小品" + i, 1, ",\"isChoice\":true");
		openHome();
		assertEquals(1 + 10, choice.getAdapter().getCount());
		choice.setSelection(10);
		dragUpUntil(choice, () -> choice.getAdapter().getCount() == 1 + 15);
	}

	@Test
	public void worksByTypeInPagesAndATapOpensTheWork() {
		for (int i = 0; i < 11; i++) work("行书" + i, 3, "");
		openHome();
		tab(main.findViewById(android.R.id.content), 1);
		View tab = page(main.findViewById(R.id.pager), 1);
		assertEquals("最新作品", ((TextView) tab.findViewById(R.id.title_tv)).getText());
		PullToRefreshStaggeredGridView ptr = (PullToRefreshStaggeredGridView) tab.findViewById(R.id.product_gv);
		final StaggeredGridView grid = ptr.getRefreshableView();
		waitFor(() -> grid.getAdapter() != null);
		tab.findViewById(R.id.shufa_rb).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 10);
		dragUpUntil(ptr, () -> grid.getAdapter().getCount() == 12);
		grid.performItemClick(grid.getChildAt(0), grid.getFirstVisiblePosition(), 0);
		assertTrue(opened(main).startsWith("行书"));
	}
}
