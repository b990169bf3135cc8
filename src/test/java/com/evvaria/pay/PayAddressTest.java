/*
 * Drives the address screens end to end: adding, editing, making an address the default, deleting,
 * refusing incomplete forms, and keeping the form when the server fails. The static helpers are
 * shared by the tests here: editFrom starts the edit screen from the intent the list screen last
 * fired, fill and pickDistrict fill the form, and save taps save and waits for the screen to
 * close. Each test checks both the screens and the rows the server store holds.
 */
package com.evvaria.pay;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import com.evvaria.R;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.setting.ActivityMyInfo;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 23: the addresses, from My info. */
public class PayAddressTest extends PayTestBase {

	/** Picks province, city and district in the place list the district bar opens. */
	static void pickDistrict(ActivityController<ActivityAddressEdit> edit, String... place) {
		// The pause and resume put the edit screen through the steps it goes through when the
		// place list closes, before the test reads what the form shows.
		tapPlaces(open(edit.get(), R.id.district_bar), place);
		edit.pause().resume();
	}

	/** Types receiver, mobile number, street address and zip code. */
	static void fill(ActivityAddressEdit edit, String... values) {
		// values must hold at least four entries, in this order; an empty string leaves that field
		// blank.
		int[] ids = { R.id.address_user_et, R.id.mobile_num_et, R.id.detail_address_et, R.id.zip_code_et };
		for (int i = 0; i < 4; i++) type(edit, ids[i], values[i]);
	}

	static void save(ActivityAddressEdit edit) {
		edit.findViewById(R.id.save_btn).performClick();
		// Blocks until the edit screen finishes, so a save the screen refuses keeps the test
		// waiting here.
		waitFor(edit::isFinishing);
	}

	static ActivityController<ActivityAddressEdit> editFrom(ActivityAddressList list) {
		// Builds the edit screen from the intent the list screen fired last, so the caller must
		// have tapped on the list first.
		return start(ActivityAddressEdit.class, nextIntent(list));
	}

	@Test
	public void addEditSetDefaultAndDelete() {
		login("danqing", "123456");
		ActivityMyInfo info = start(ActivityMyInfo.class, null).get();
		info.findViewById(R.id.receive_address_bar).performClick();
		// Opens the list from the intent the receive address bar fired on the info screen.
		ActivityController<ActivityAddressList> listC = start(ActivityAddressList.class, nextIntent(info));
		ActivityAddressList list = listC.get();
		list.findViewById(R.id.new_address_btn).performClick();
		ActivityController<ActivityAddressEdit> edit = editFrom(list);
		fill(edit.get(), "林晚", "13912345678", "银杏路 8 号", "310000");
		pickDistrict(edit, "浙江省", "杭州市", "西湖区");
		save(edit.get());
		list.findViewById(R.id.new_address_btn).performClick();
		edit = editFrom(list);
		assertEquals("a new address starts without a district", "", text(edit.get(), R.id.district_tv));
		fill(edit.get(), "周舟", "13700001111", "科技南路 2 号", "518000");
		pickDistrict(edit, "广东省", "深圳市", "南山区");
		// The second address is made the default, which puts it first in the list even though it
		// was saved last.
		edit.get().findViewById(R.id.default_address_bar).performClick();
		save(edit.get());
		listC.pause().resume();
		ListView lv = rows(list, 2);
		View first = lv.getChildAt(0);
		assertEquals("周舟", text(first, R.id.user_name_tv));
		assertEquals("广东省 深圳市 南山区 科技南路 2 号", text(first, R.id.address_tv));
		assertEquals(View.VISIBLE, first.findViewById(R.id.default_tv).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.default_tv).getVisibility());

		// Row 1 is now the first address saved, id 1, in Zhejiang; only the mobile number changes,
		// and the district must keep its earlier value.
		tap(lv, 1);
		edit = editFrom(list);
		type(edit.get(), R.id.mobile_num_et, "13900000000");
		save(edit.get());
		JsonObject a = Server.store().get("addresses", 1);
		assertEquals("13900000000", Store.S(a, "mobileNum"));
		assertEquals("浙江省 杭州市 西湖区", Store.S(a, "district"));

		tap(lv, 0);
		edit = editFrom(list);
		// Tapping the default bar on the current default clears the flag on address 2.
		edit.get().findViewById(R.id.default_address_bar).performClick();
		save(edit.get());
		assertFalse(Store.B(Server.store().get("addresses", 2), "isDefault"));

		tap(lv, 1);
		edit = editFrom(list);
		edit.get().findViewById(R.id.delete_tv).performClick();
		// Confirms the delete dialog; the row at position 1 is still address 1, so one address is
		// left.
		ok();
		waitFor(edit.get()::isFinishing);
		assertEquals(1, Server.store().all("addresses").size());
	}

	@Test
	public void emptyFieldsAreRefused() {
		login("zhiyuan", "123456");
		ActivityController<ActivityAddressEdit> edit = start(ActivityAddressEdit.class, null);
		int[] tips = { R.string.no_receiver_tips, R.string.no_mobilenum_tips, R.string.no_district_tips, R.string.no_address_tips, R.string.no_zipcode_tips };
		// Each pass fills one more field, and the toast names the first blank field in the order
		// receiver, mobile, district, street, zip. For example, at i = 3 the district is picked
		// but the street is still blank, so the toast is no_address_tips; at i = 4 only the zip is
		// blank.
		for (int i = 0; i < 5; i++) {
			if (i == 3) pickDistrict(edit, "江苏省", "苏州市", "姑苏区");
			fill(edit.get(), i > 0 ? "韩梅" : "", i > 1 ? "13511112222" : "", i > 3 ? "湖滨路 1 号" : "", "");
			edit.get().findViewById(R.id.save_btn).performClick();
			assertEquals(edit.get().getString(tips[i]), ShadowToast.getTextOfLatestToast());
		}
		waitForQuiet();
		// Every save was refused, so nothing may have reached the store.
		assertTrue(Server.store().all("addresses").isEmpty());
	}

	@Test
	public void aFailedSaveOrDeleteKeepsTheForm() throws Exception {
		login("danqing", "123456");
		// Address 1 belongs to user 3 and has the mobile number 13600000001 that
		// PayTestBase.address gives every address.
		address(3, 1, "丹青", true);
		ActivityAddressList list = start(ActivityAddressList.class, null).get();
		tap(rows(list, 1), 0);
		ActivityAddressEdit edit = editFrom(list).get();
		type(edit, R.id.mobile_num_et, "13900000000");
		int toasts = ShadowToast.shownToastCount();
		// Both the save and the confirmed delete run while the server fails. The screen must stay
		// open, show no new toast and keep save enabled, and the stored number must stay
		// unchanged.
		whileFailing(() -> edit.findViewById(R.id.save_btn).performClick());
		edit.findViewById(R.id.delete_tv).performClick();
		whileFailing(() -> ok());
		assertFalse(edit.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(edit.findViewById(R.id.save_btn).isEnabled());
		assertEquals("13600000001", Store.S(Server.store().get("addresses", 1), "mobileNum"));
	}
}
