/*
 * Tests RegisterActivity as it is opened from the login screen's menu. fill opens a new register
 * screen each time, picks the teacher role, fills every field with fixed values except the login
 * name, nickname and repeated password, and submits through the menu. A successful registration
 * returns RESULT_OK with data the login screen uses to fill in the user name, after which logging
 * in works. A blank nickname or unequal passwords are refused on the form without a registering
 * progress dialog. A login name already taken fails on the server and the screen stays open.
 */
package com.lordedex.hwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends AppTest {

	private RegisterActivity fill(LoginActivity login, String loginName, String nickName, String password2) {
		shadowOf(login).clickMenuItem(R.id.login_register);
		// Each call starts a fresh register screen from the intent the login menu item launched.
		RegisterActivity reg = start(RegisterActivity.class, started(login));
		((RadioButton) reg.findViewById(R.id.rbRoleTeacher)).setChecked(true);
		((EditText) reg.findViewById(R.id.editLoginName)).setText(loginName);
		((EditText) reg.findViewById(R.id.editNickName)).setText(nickName);
		((EditText) reg.findViewById(R.id.editName)).setText("张新");
		((EditText) reg.findViewById(R.id.editPassword)).setText("abc123");
		((EditText) reg.findViewById(R.id.editPassword2)).setText(password2);
		((EditText) reg.findViewById(R.id.editBirthday)).setText("2001-02-03");
		// The form is submitted through the options menu item.
		shadowOf(reg).clickMenuItem(R.id.action_submit);
		return reg;
	}

	@Test
	public void newAccountComesBackToLoginAndLogsIn() {
		LoginActivity login = openLogin();
		RegisterActivity reg = fill(login, "newbie", "小新", "abc123");
		waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The register screen's result intent is handed to the login screen by hand, as the answer
		// to a request for RegisterActivity.
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals("newbie", ((EditText) login.findViewById(R.id.editUser)).getText().toString());
		((EditText) login.findViewById(R.id.editPassword)).setText("abc123");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
		// Choosing the teacher radio button stores the new user with roleId 3.
		assertEquals("3", String.valueOf(server.store.where("User", "loginName", "newbie").get(0).get("roleId")));
	}

	@Test
	public void takenNameFailsAndFormErrorsSendNothing() {
		LoginActivity login = openLogin();
		fill(login, "newbie", "", "abc123");
		assertEquals("昵称不能为空", alert());
		fill(login, "newbie", "小新", "abc124");
		assertEquals("两次输入的密码不一致", alert());
		// No dialog with the registering message was ever shown, so neither form error sent a
		// request.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && "注册中".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())));
		}
		RegisterActivity reg = fill(login, "student", "小新", "abc123");
		assertEquals("注册失败", alert());
		assertFalse(reg.isFinishing());
		// None of the earlier attempts with the name newbie created a user.
		assertTrue(server.store.where("User", "loginName", "newbie").isEmpty());
	}
}
