/*
 * Tests the my-works list for the logged-in user 2. The list pages by 10, shows the newest work
 * first with its price, and opens the editor on a tap. A long press starts an action mode that
 * selects rows; `delete` runs the action mode's delete item and confirms. The tests then check the
 * store, and that other users' works and a special that held a deleted work are unaffected.
 */
package com.evvaria.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import com.evvaria.AppTestBase;
import com.evvaria.R;
import com.evvaria.bean.Special;
import com.evvaria.bean.SpecialProduct;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.special.ActivitySpecial;
import com.google.gson.Gson;
import com.evvaria.upload.ActivityEditProduct;
import org.junit.Test;

/** Job 17: my works (reqType 11), paged; a tap opens the editor; select several or all and delete (12). */
public class SettingMyWorksTest extends AppTestBase {

	/**
	 * Counts user 2's works in the server store, which is what deletions change.
	 */
	private static int works() {
		return Server.store().where("products", "userID", 2).size();
	}

	/**
	 * `mActionMode` exists only after a long press has started selecting, so call this only then.
	 */
	private static void delete(ActivityProductList a) {
		a.mActionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
		ok();
	}

	@Test
	public void myWorksPageOpenTheEditorAndDeleteTheSelected() {
		login("qingzhu", "123456");
		// Nine new works plus user 2's four seeded ones give 13: a first page of 10, then 3.
		for (int k = 1; k <= 9; k++) Server.store().add("products", Store.row("userID", 2, "productName", "晚霞" + k, "price", 300 + k));
		// Another user's work must never appear in this list.
		Server.store().add("products", Store.row("userID", 3, "productName", "别人的画"));
		ActivityProductList a = fromTab(R.id.rb_setting, R.id.my_product);
		ListView lv = list(a);
		waitFor(() -> lv.getCount() == 10);
		assertEquals("晚霞9", text(row(lv, 0), R.id.product_name_tv));
		// A price of 309 is shown as ¥309.0.
		assertEquals("¥309.0", text(row(lv, 0), R.id.price_tv));
		dragUpUntil(lv, () -> lv.getCount() == 13);
		lv.setSelection(0);
		waitFor(() -> row(lv, 0) != null);

		// Row 1 is 晚霞8, so the editor opens on it.
		tap(lv, 1);
		ActivityEditProduct edit = next(a);
		assertEquals("晚霞8", text(edit, R.id.product_name_TextView));

		// A long press selects row 1 (晚霞8); the tap on row 3 (晚霞6) adds it.
		longPress(lv, 1);
		assertNull("a long press selects, it opens nothing", shadowOf(a).getNextStartedActivity());
		tap(lv, 3);
		assertEquals(View.VISIBLE, row(lv, 3).findViewById(R.id.select_cb).getVisibility());
		// Only selected rows show their check box.
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.select_cb).getVisibility());
		delete(a);
		// Deleting two of 13 leaves 11, both in the store and in the list.
		waitFor(() -> works() == 11);
		assertEquals(11, lv.getCount());
		assertTrue(Server.store().where("products", "userID", 2).stream().noneMatch(p -> p.toString().matches(".*晚霞[86].*")));

		// the deletion ends the selection: rows then at the deleted ones' places select afresh
		longPress(lv, 0);
		tap(lv, 1);
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.select_cb).getVisibility());
		delete(a);
		waitFor(() -> works() == 9);
		assertTrue(Server.store().where("products", "userID", 2).stream().noneMatch(p -> p.toString().matches(".*晚霞[97].*")));
		// The row with id 1 must survive both deletions.
		assertNotNull(Server.store().get("products", 1));
	}

	@Test
	public void aDeletedWorkLeavesItsSpecial() {
		// Puts product 2 into special 1 under the name 向日葵, so deleting that work must be checked
		// against the special.
		Server.store().add("specialProducts", Store.row("specialID", 1, "productID", 2, "productName", "向日葵", "commendImg", ""));
		login("qingzhu", "123456");
		ActivityProductList a = fromTab(R.id.rb_setting, R.id.my_product);
		ListView lv = list(a);
		waitFor(() -> lv.getCount() == 4);
		int i = 0;
		while (!text(row(lv, i), R.id.product_name_tv).equals("向日葵")) i++;
		longPress(lv, i);
		delete(a);
		waitFor(() -> works() == 3);
		Special special = new Gson().fromJson(Server.store().get("specials", 1), Special.class);
		ActivitySpecial page = start(ActivitySpecial.class, new Intent().putExtra("special", special)).get();
		ListView shown = page.findViewById(R.id.special_detail_lv);
		// Waits for four entries, then for quiet, so a late reply cannot change the list before
		// the check.
		waitFor(() -> count(shown) == 4);
		waitForQuiet();
		assertEquals("兰亭序临本", ((SpecialProduct) shown.getItemAtPosition(2)).getProductName());
	}

	@Test
	public void selectAllTogglesAndDeletesEveryWork() {
		login("qingzhu", "123456");
		ActivityProductList a = fromTab(R.id.rb_setting, R.id.my_product);
		ListView lv = list(a);
		waitFor(() -> lv.getCount() == 4);
		longPress(lv, 2);
		// The item is read once; its title is checked after each toggle.
		MenuItem all = a.mActionMode.getMenu().findItem(R.id.menu_selectall);
		a.mActionMode.getMenu().performIdentifierAction(R.id.menu_selectall, 0);
		idle();
		// Select all selects every row and turns the item into unselect-all.
		assertEquals("取消全选", all.getTitle());
		for (int i = 0; i < 4; i++) assertEquals(View.VISIBLE, row(lv, i).findViewById(R.id.select_cb).getVisibility());
		a.mActionMode.getMenu().performIdentifierAction(R.id.menu_selectall, 0);
		idle();
		assertEquals("全选", all.getTitle());
		// The second toggle clears every selection.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.select_cb).getVisibility());
		// The third toggle selects all four again, and the delete then removes them.
		a.mActionMode.getMenu().performIdentifierAction(R.id.menu_selectall, 0);
		delete(a);
		waitFor(() -> works() == 0);
		assertEquals(0, lv.getCount());
		// Other users' four works stay in the table.
		assertEquals(4, Server.store().all("products").size());
	}
}
