/*
 * Checks the contact list of the profile: a type is required, rows are added, edited and deleted,
 * an edit that returns after recreation replaces its row, and a broken type list leaves the type
 * button usable.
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

public class UserContactActivityTest extends UserTest {

	@Test
	public void contactsAreAddedEditedAndDeletedWithAType() {
		UserContactActivity a = section(R.id.tvUserContact, UserContactActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lvUserContact);
		assertEquals(2, list.getAdapter().getCount());
		menu(a, R.id.action_add);
		UserContactEditActivity e = next(a, UserContactEditActivity.class);
		type(e, R.id.editUri, "010-6000000");
		menu(e, R.id.action_submit);
		assertEquals("联系方式类型不能为空", message());
		click(e, R.id.btnTypeName);
		// The third of three contact types; the new row comes after the two existing ones.
		choose(3, 2);
		menu(e, R.id.action_submit);
		back(a, e);
		assertEquals("固定电话", ((UserContact) list.getAdapter().getItem(2)).getTypeName());

		row(list, 0, R.id.tvRelationInfo).performClick();
		e = next(a, UserContactEditActivity.class);
		type(e, R.id.editUri, "13800000009");
		menu(e, R.id.action_submit);
		back(a, e);
		// Deleting row 1 leaves the edited mobile and the new landline, so the profile must no
		// longer show 邮箱.
		row(list, 1, R.id.btnDel).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 2);
		menu(a, android.R.id.home);
		back(profile, a);
		String shown = shows(profile, R.id.tvUserContact, "手机：13800000009\n固定电话：010-6000000");
		assertFalse(shown.contains("邮箱"));
		assertEquals("13800000009", Store.str(server.store.get("UserContact", 1), "uri"));
		assertEquals(2, server.store.where("UserContact", "userId", 1).size());
	}

	@Test
	public void anEditReturnedAfterRecreationReplacesItsRowAndBackHandsTheListOn() {
		UserContactActivity first = section(R.id.tvUserContact, UserContactActivity.class);
		ActivityController<UserContactActivity> c = Robolectric.buildActivity(UserContactActivity.class, first.getIntent()).setup();
		ListView list = (ListView) c.get().findViewById(R.id.lvUserContact);
		row(list, 0, R.id.tvRelationInfo).performClick();
		UserContactEditActivity e = next(c.get(), UserContactEditActivity.class);
		type(e, R.id.editUri, "13800000009");
		menu(e, R.id.action_submit);
		UserContactActivity a = recreated(c, e);
		// Still two rows, because the edit replaced row 0.
		assertEquals(2, ((ListView) a.findViewById(R.id.lvUserContact)).getAdapter().getCount());
		a.onBackPressed();
		back(profile, a);
		shows(profile, R.id.tvUserContact, "手机：13800000009");
	}

	@Test
	public void anUnreadableTypeListLeavesTheTypeButtonToTryAgain() {
		UserContactActivity a = section(R.id.tvUserContact, UserContactActivity.class);
		menu(a, R.id.action_add);
		UserContactEditActivity e = next(a, UserContactEditActivity.class);
		// Puts a text id into the first contact type row; once settle lets the request end, the
		// type button must still be enabled.
		server.store.rows("ContactType").get(0).addProperty("id", "手机");
		click(e, R.id.btnTypeName);
		settle();
		assertTrue(e.findViewById(R.id.btnTypeName).isEnabled());
	}
}
