/*
 * Robolectric tests of the password change screen, reached from the home screen's More tab while
 * logged in as student. One test changes the password, then checks that login refuses the old
 * password and accepts the new one. The other submits an empty old password, mismatched new
 * passwords and a wrong old password, checks each message, and checks that the server store holds
 * no user with the new password.
 */
package com.lordedex.hwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;

public class ChangePassActivityTest extends AppTest {

	private ChangePassActivity open() {
		MainActivity main = login("student", "123456");
		((RadioButton) main.findViewById(R.id.navItemMore)).setChecked(true);
		// Relies on the menu order, since item 2 opens the password screen.
		shadowOf((ListView) main.findViewById(R.id.mainMenu)).performItemClick(2);
		return start(ChangePassActivity.class, started(main));
	}

	private void submit(ChangePassActivity c, String old, String password, String password1) {
		((EditText) c.findViewById(R.id.editPassword0)).setText(old);
		((EditText) c.findViewById(R.id.editPassword)).setText(password);
		((EditText) c.findViewById(R.id.editPassword1)).setText(password1);
		shadowOf(c).clickMenuItem(R.id.action_submit);
	}

	@Test
	public void newPasswordReplacesTheOld() {
		ChangePassActivity c = open();
		assertEquals("修改用户密码", c.getTitle().toString());
		submit(c, "123456", "abc789", "abc789");
		// The screen finishing is taken as the sign that the change succeeded.
		waitFor(c::isFinishing);
		MainActivity main = (MainActivity) ActivityCollector.getRoot();
		shadowOf(main).clickMenuItem(R.id.main_logout);
		// Logging out reopens the launcher, which in turn opens the login screen.
		LoginActivity login = start(LoginActivity.class, started(start(MainActivity.class, started(main))));
		((EditText) login.findViewById(R.id.editUser)).setText("student");
		((EditText) login.findViewById(R.id.editPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("登录失败：用户或密码无效，或当前终端限制登录", alert());
		assertFalse(login("student", "abc789").isFinishing());
	}

	@Test
	public void wrongOldOrBadFormIsRefused() {
		ChangePassActivity c = open();
		submit(c, "", "abc789", "abc789");
		assertEquals("旧密码不能为空", alert());
		submit(c, "123456", "abc789", "abc780");
		assertEquals("两次输入的密码不一致", alert());
		submit(c, "654321", "abc789", "abc789");
		assertEquals("密码修改失败", alert());
		assertFalse(c.isFinishing());
		assertTrue(server.store.where("User", "password", "abc789").isEmpty());
	}
}
