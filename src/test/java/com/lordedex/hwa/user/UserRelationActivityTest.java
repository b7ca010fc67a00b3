/*
 * Checks the relation list of the profile: the phone is required, a relation is added, its phone
 * is edited, the existing one is deleted, and an edit that returns after recreation replaces its
 * row.
 */
package com.lordedex.hwa.user;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lordedex.hwa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.Store;

public class UserRelationActivityTest extends UserTest {

	@Test
	public void relationsAreAddedEditedAndDeletedWithAType() {
		UserRelationActivity a = section(R.id.tvUserRelation, UserRelationActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lvUserRelation);
		menu(a, R.id.action_add);
		UserRelationEditActivity e = next(a, UserRelationEditActivity.class);
		click(e, R.id.btnTypeName);
		// The type at position 0 of three, read back below as 父亲.
		choose(3, 0);
		type(e, R.id.editName, "王大明");
		menu(e, R.id.action_submit);
		assertEquals("联系电话不能为空", message());
		type(e, R.id.editPhone, "13800000012");
		menu(e, R.id.action_submit);
		back(a, e);
		assertEquals(2, list.getAdapter().getCount());

		row(list, 1, R.id.tvRelationInfo).performClick();
		e = next(a, UserRelationEditActivity.class);
		assertEquals("父亲", text(e, R.id.editTypeName));
		type(e, R.id.editPhone, "13800000013");
		menu(e, R.id.action_submit);
		back(a, e);
		// Row 0 is the existing relation; after it is deleted, only the new one, store id 2,
		// remains.
		row(list, 0, R.id.btnDel).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 1);
		menu(a, android.R.id.home);
		back(profile, a);
		assertEquals("相关联系人\n\n父亲：王大明 13800000013", shows(profile, R.id.tvUserRelation, "王大明"));
		assertEquals(1, server.store.where("UserRelation", "userId", 1).size());
		assertEquals("13800000013", Store.str(server.store.get("UserRelation", 2), "phone"));
	}

	@Test
	public void anEditReturnedAfterRecreationReplacesItsRowAndBackHandsTheListOn() {
		UserRelationActivity first = section(R.id.tvUserRelation, UserRelationActivity.class);
		ActivityController<UserRelationActivity> c = Robolectric.buildActivity(UserRelationActivity.class, first.getIntent()).setup();
		ListView list = (ListView) c.get().findViewById(R.id.lvUserRelation);
		row(list, 0, R.id.tvRelationInfo).performClick();
		UserRelationEditActivity e = next(c.get(), UserRelationEditActivity.class);
		type(e, R.id.editPhone, "13800000019");
		menu(e, R.id.action_submit);
		UserRelationActivity a = recreated(c, e);
		// One row: the edited relation was replaced, not added.
		assertEquals(1, ((ListView) a.findViewById(R.id.lvUserRelation)).getAdapter().getCount());
		a.onBackPressed();
		back(profile, a);
		shows(profile, R.id.tvUserRelation, "张丽 13800000019");
	}
}
