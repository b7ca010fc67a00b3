/*
 * Tests LoginActivity against the stub server. submit opens the login screen, types a name and
 * password and clicks the login button. A good login starts MainActivity, stores userId and
 * clientTypeId in preferences and finishes the screen. Bad input shows an alert and stores no
 * session. Logging in without remembering clears only loginName; the server host, file directory
 * and music setting are kept.
 */
package com.lordedex.hwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

	private LoginActivity submit(String user, String password) {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.editUser)).setText(user);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	@Test
	public void rightPasswordOpensHomeAndStoresSession() {
		LoginActivity login = submit("student", "123456");
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
		// For the student account the stub server's session is user 1 with client type 2.
		assertEquals("1", pref.getString("userId", ""));
		assertEquals("2", pref.getString("clientTypeId", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordOrEmptyUserIsRefused() {
		submit("student", "wrong");
		assertEquals("登录失败：用户或密码无效，或当前终端限制登录", alert());
		// A refused password must not leave a userId behind.
		assertNull(pref.getString("userId", null));
		submit("", "123456");
		assertEquals("用户不能为空", alert());
	}

	@Test
	public void loginWithoutRememberForgetsOnlyTheName() {
		LoginActivity login = openLogin();
		// These values are written so the test can tell that the login keeps them, even though
		// loginRememberUser is stored as true.
		pref.edit().putBoolean("loginRememberUser", true).putString("loginName", "teacher")
				.putString("fileDir", "/tmp/hwa-files").putBoolean("playMusic", false).commit();
		String host = pref.getString("serverHost", "");
		((EditText) login.findViewById(R.id.editUser)).setText("student");
		((EditText) login.findViewById(R.id.editPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// Taking the started home intent confirms the login went through before the preferences
		// are read.
		started(login);
		assertEquals("", pref.getString("loginName", ""));
		assertEquals(host, pref.getString("serverHost", ""));
		assertEquals("/tmp/hwa-files", pref.getString("fileDir", ""));
		assertEquals(false, pref.getBoolean("playMusic", true));
	}
}
