/*
 * Drives the nearby-services and nearby-people screens against POIs put into the test server's
 * store, with the device placed by a simulated GPS location. Each test stores rows first, then
 * sets the position and opens a screen. Because replies arrive asynchronously, it then waits on
 * the list before asserting anything. filled, rows and filter are the shared steps: wait for a
 * non-empty list, render every row as one comparable string, and pick an item from a filter tab's
 * drop-down. people() reads the person POIs straight from the store, so tests can check what the
 * screens wrote back.
 */
package com.evvaria.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.evvaria.R;
import com.evvaria.discovery.ActivityNearbyPerson;
import com.evvaria.discovery.ActivityNearbyService;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.setting.ActivityShopDetail;
import com.evvaria.view.ExpandTabView;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;

/** Jobs 21 and 22: nearby services with their filters and a shop's page; nearby people. */
public class ShopNearbyTest extends ShopTestBase {

	/** The list of the screen, once it lists something. */
	private static ListView filled(Activity a) {
		final ListView lv = list(a);
		// Blocks until the adapter has rows, so callers never read a list that is still loading.
		waitFor(() -> count(lv) > 0);
		return lv;
	}

	/** The rows as "title distance". */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Row views are built straight from the adapter with no recycled view, so rows off
			// screen are included too; each row ends with ';' so a whole list compares as one
			// string.
			View v = lv.getAdapter().getView(i, null, lv);
			sb.append(text(v, R.id.tv_title)).append(' ').append(text(v, R.id.tv_distance)).append(';');
		}
		return sb.toString();
	}

	/** Picks an item of a filter tab's drop-down. */
	private static void filter(Activity a, int tab, int item) {
		((ExpandTabView) a.findViewById(R.id.expandtab_view)).getChildAt(tab).performClick();
		((ListView) popup().getContentView()).performItemClick(null, item, item);
	}

	@Test
	public void nearbyServicesAndAShop() {
		login("zhiyuan", "123456");
		// The trailing arguments pair up as key and value; service_type 0 is what the shop page
		// later shows as its type, and the contact is checked there too.
		JsonObject mine = poi("105488", "墨韵画廊", 116.39, 39.90, "service_type", 0, "connect_person", "孙", "contact", "13955556666");
		// One picture row for this shop, so the shop page must show exactly one dot.
		Server.store().add("images", Store.row("kind", 3, "shopID", Store.I(mine, "id"), "imgPath", "shop/a.jpg"));
		// About 0.001° east and 0.001° north of the shop: roughly 85 m and 111 m at this latitude,
		// which gives the 140 m listed first.
		setLocation(116.391, 39.901);
		final ActivityNearbyService s = fromTab(R.id.rb_discovery_page, R.id.nearby_service_bar);
		final ListView lv = filled(s);
		// Rows come sorted by distance: the shop stored above plus three seed shops.
		assertEquals("墨韵画廊 140米;纸鸢画材行 841米;丹青装裱店 3913米;青竹画室 12798米;", rows(lv));
		filter(s, 0, 3); // 装裱
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(rows(lv).startsWith("丹青装裱店"));
		filter(s, 0, 0); // 全部
		// Item 2 of the second tab is the 5 km range; only the shop at 12798 m drops out, leaving
		// 3 rows.
		filter(s, 1, 2); // 5 km
		waitFor(() -> lv.getAdapter().getCount() == 3);

		shadowOf(lv).performItemClick(0);
		final ActivityShopDetail d = next(s);
		// dots_ll gets one child per shop picture, so a count of 1 means this shop's picture list
		// has arrived.
		waitFor(() -> ((LinearLayout) d.findViewById(R.id.dots_ll)).getChildCount() == 1);
		assertTrue(text(d, R.id.title_TextView).endsWith("墨韵画廊"));
		assertEquals("13955556666", text(d, R.id.contact_TextView));
		assertEquals("服务类型: 画廊", text(d, R.id.type_TextView));
		d.findViewById(R.id.address_bar).performClick();
		// The address bar opens a map screen whose location text carries the shop's longitude.
		assertTrue(text(next(d), R.id.location_tv).contains("116.39"));
	}

	@Test
	public void filtersWorkAfterAShopPage() {
		login("zhiyuan", "123456");
		setLocation(116.40, 39.91);
		ActivityNearbyService s = start(ActivityNearbyService.class, null).get();
		final ListView lv = filled(s);
		shadowOf(lv).performItemClick(0);
		// A shop page was started, and a filter picked after that must still reload the list.
		assertNotNull(shadowOf(s).getNextStartedActivity());
		filter(s, 0, 4); // 画材
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(rows(lv).startsWith("纸鸢画材行"));
	}

	@Test
	public void pagingThenFilterStartsAtTheFirstPage() {
		login("zhiyuan", "123456");
		// 34 shops spaced 0.001° of longitude apart, plus the three seed shops, make 37 rows in
		// all.
		for (int k = 0; k < 34; k++) poi("105488", "店" + k, 116.40 + k * 0.001, 39.91, "service_type", 1);
		setLocation(116.40, 39.91);
		ActivityNearbyService s = start(ActivityNearbyService.class, null).get();
		final ListView lv = filled(s);
		// The first page holds 30 rows; scrolling to the end fetches the remaining 7.
		assertEquals(30, lv.getAdapter().getCount());
		scrollToEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 37);
		filter(s, 0, 3); // 装裱: one seed shop
		waitFor(() -> lv.getAdapter().getCount() == 1);
		filter(s, 0, 0); // 全部: pages on after that short result
		// Back on 全部, the list restarts at page one with 30 rows instead of appending to the
		// single filtered row, and paging on reaches 37 again.
		waitFor(() -> lv.getAdapter().getCount() == 30);
		scrollToEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 37);
	}

	@Test
	public void nearbyPeopleFromDiscoveryTab() {
		final int other = loggedIn("songyan");
		setLocation(116.45, 39.92);
		fromTab(R.id.rb_discovery_page, R.id.nearby_person_bar);
		// Waits until the first user's visit has stored that user's own person POI.
		waitFor(() -> people().stream().anyMatch(p -> Store.I(p, "user_id") == other));
		// A person POI stored directly, 0.40° of longitude from where the next user stands, which
		// is about 34.1 km.
		poi("106764", "远山", 116.80, 39.91, "user_id", 1);
		int me = loggedIn("liuli");
		setLocation(116.40, 39.91);
		ActivityNearbyPerson s = fromTab(R.id.rb_discovery_page, R.id.nearby_person_bar);
		final ListView lv = filled(s);
		// Three person POIs are expected: the first user's, the one stored above, and the current
		// user's own.
		waitFor(() -> rows(lv).contains("远山") && people().size() == 3);
		// the search runs while one's own POI is stored: one is listed or not yet
		assertEquals("songyan 4407米;远山 34117米;", rows(lv).replace("liuli 0米;", ""));
		// Stored last, so index 2 is the current user's POI, written with the position set above.
		JsonObject mine = people().get(2);
		assertEquals(me, Store.I(mine, "user_id"));
		assertEquals("[116.4,39.91]", mine.get("location").toString());
		// If the user's own row is listed first, it is skipped, so the tap lands on the first user
		// at about 4.4 km.
		shadowOf(lv).performItemClick(rows(lv).startsWith("liuli") ? 1 : 0);
		final ActivityUserInfo u = next(s);
		waitFor(() -> text(u, R.id.title_tv).equals("songyan"));
	}

	private static List<JsonObject> people() {
		// Table 106764 holds person POIs; shop POIs are in 105488.
		return Server.store().all("pois").stream().filter(p -> Store.S(p, "geotable_id").equals("106764")).collect(Collectors.toList());
	}

	@Test
	public void ownPoiIsUpdatedWhenItExists() {
		int me = loggedIn("liuli");
		JsonObject mine = poi("106764", "旧名", 100.0, 30.0, "user_id", me);
		setLocation(116.40, 39.91);
		start(ActivityNearbyPerson.class, null);
		// Opening the screen rewrites the user's existing POI, title and position, instead of
		// adding a new one, so people() still holds just 1.
		waitFor(() -> Store.S(Server.store().get("pois", Store.I(mine, "id")), "title").equals("liuli"));
		assertEquals("[116.4,39.91]", Server.store().get("pois", Store.I(mine, "id")).get("location").toString());
		assertEquals(1, people().size());
	}

	@Test
	public void aShopPageWithNoPictureListOpens() throws Exception {
		login("zhiyuan", "123456");
		setLocation(116.40, 39.91);
		ActivityNearbyService s = start(ActivityNearbyService.class, null).get();
		shadowOf(filled(s)).performItemClick(0);
		Intent i = nextIntent(s);
		// An empty body and an empty JSON object both stand for a reply with no picture list; the
		// page must still open, with no dots.
		for (String reply : new String[] { "", "{}" }) {
			ActivityShopDetail[] d = { null };
			whileAnswering(200, reply, () -> d[0] = start(ActivityShopDetail.class, i).get());
			assertEquals(0, ((LinearLayout) d[0].findViewById(R.id.dots_ll)).getChildCount());
		}
	}
}
