/*
 * Checks the address list reached from the profile: adding with cascading region pickers, editing,
 * deleting after confirmation, a delete the server refuses, and the result after the list screen
 * is recreated. section opens the list with two taps, and list() returns its ListView. Each change
 * is checked in three places: the list rows, the stub's store, and the profile text once the list
 * hands back.
 */
package com.lordedex.hwa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lordedex.hwa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.Store;

public class UserAddressActivityTest extends UserTest {

	private ListView list(UserAddressActivity a) {
		return (ListView) a.findViewById(R.id.lvUserAddress);
	}

	@Test
	public void addressesAreAddedEditedAndDeleted() {
		UserAddressActivity a = section(R.id.tvUserAddress, UserAddressActivity.class);
		assertEquals(1, list(a).getAdapter().getCount());
		menu(a, R.id.action_add);
		UserAddressEditActivity e = next(a, UserAddressEditActivity.class);
		click(e, R.id.btnTypeName);
		// choose waits for a list dialog of that size and picks by position: three address types,
		// two provinces, two cities, one district.
		choose(3, 1);
		click(e, R.id.btnProvinceName);
		choose(2, 1);
		click(e, R.id.btnCityName);
		choose(2, 1);
		click(e, R.id.btnDistrictName);
		choose(1, 0);
		assertEquals("单位地址广东省深圳市南山区", text(e, R.id.editTypeName) + text(e, R.id.editProvinceName)
				+ text(e, R.id.editCityName) + text(e, R.id.editDistrictName));
		type(e, R.id.editAddress, "科技园1号");
		type(e, R.id.editPostcode, "518057");
		menu(e, R.id.action_submit);
		back(a, e);
		assertEquals(2, list(a).getAdapter().getCount());
		// The existing address plus the new one.
		assertEquals(2, server.store.where("UserAddress", "userId", 1).size());

		row(list(a), 0, R.id.tvAddressInfo).performClick();
		e = next(a, UserAddressEditActivity.class);
		assertEquals("中关村大街1号", text(e, R.id.editAddress));
		type(e, R.id.editAddress, "中关村大街2号");
		menu(e, R.id.action_submit);
		back(a, e);
		assertEquals("中关村大街2号", ((UserAddress) list(a).getAdapter().getItem(0)).getAddress());

		// Row 1 is the address just added; its delete asks for confirmation first.
		row(list(a), 1, R.id.btnDel).performClick();
		confirm();
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		menu(a, android.R.id.home);
		// Leaving by the home item hands the changed list back, so the profile shows the edited
		// address and not the deleted one.
		back(profile, a);
		String shown = shows(profile, R.id.tvUserAddress, "中关村大街2号");
		assertFalse(shown.contains("科技园"));
		assertEquals("中关村大街2号", Store.str(server.store.get("UserAddress", 1), "address"));
		assertEquals(1, server.store.where("UserAddress", "userId", 1).size());
	}

	@Test
	public void regionsCascadeAndEmptyFieldsAreRefused() {
		UserAddressActivity a = section(R.id.tvUserAddress, UserAddressActivity.class);
		menu(a, R.id.action_add);
		UserAddressEditActivity e = next(a, UserAddressEditActivity.class);
		// A city cannot be picked before a province.
		click(e, R.id.btnCityName);
		assertEquals("请先选择省份", message());
		click(e, R.id.btnProvinceName);
		choose(2, 0);
		click(e, R.id.btnCityName);
		choose(1, 0);
		click(e, R.id.btnDistrictName);
		choose(2, 1);
		assertEquals("朝阳区", text(e, R.id.editDistrictName));
		// another province drops the city and district, so the districts of the new city are asked for
		click(e, R.id.btnProvinceName);
		choose(2, 1);
		// Picking another province clears the city and the district.
		assertEquals("", text(e, R.id.editCityName) + text(e, R.id.editDistrictName));
		click(e, R.id.btnDistrictName);
		assertEquals("请先选择城市", message());
		click(e, R.id.btnCityName);
		choose(2, 0);
		click(e, R.id.btnDistrictName);
		choose(2, 0);
		assertEquals("天河区", text(e, R.id.editDistrictName));
		menu(e, R.id.action_submit);
		assertEquals("地址类型不能为空", message());
		click(e, R.id.btnTypeName);
		choose(3, 0);
		menu(e, R.id.action_submit);
		assertEquals("地址不能为空", message());
		// Both refusals leave the form open and the store with its single existing address.
		assertTrue(!e.isFinishing() && server.store.rows("UserAddress").size() == 1);
	}

	@Test
	public void deletingAnAddressAlreadyGoneFails() {
		UserAddressActivity a = section(R.id.tvUserAddress, UserAddressActivity.class);
		// The row is removed from the store while the list still shows it, so the server's delete
		// fails and the row stays.
		server.store.del("UserAddress", 1);
		row(list(a), 0, R.id.btnDel).performClick();
		confirm();
		assertEquals("删除失败", message());
		assertEquals(1, list(a).getAdapter().getCount());
	}

	@Test
	public void anEditReturnedAfterRecreationReplacesItsEntryAndBackHandsTheListOn() {
		UserAddressActivity first = section(R.id.tvUserAddress, UserAddressActivity.class);
		// A second screen built from the same intent is the one that gets recreated.
		ActivityController<UserAddressActivity> c = Robolectric.buildActivity(UserAddressActivity.class, first.getIntent()).setup();
		row(list(c.get()), 0, R.id.tvAddressInfo).performClick();
		UserAddressEditActivity e = next(c.get(), UserAddressEditActivity.class);
		type(e, R.id.editAddress, "中关村大街3号");
		menu(e, R.id.action_submit);
		// recreated delivers the edit's result to the new instance with request code 1; a count of
		// 1 shows the edit replaced its entry instead of being added.
		UserAddressActivity a = recreated(c, e);
		assertEquals(1, list(a).getAdapter().getCount());
		a.onBackPressed();
		back(profile, a);
		shows(profile, R.id.tvUserAddress, "中关村大街3号");
	}
}
