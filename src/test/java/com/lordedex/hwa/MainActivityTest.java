/*
 * Tests MainActivity's home menu and how it handles the session. menu waits until the module
 * list's adapter has rows, because the menu is filled after the screen starts. The tests cover a
 * start with no session going to login, the student's tabs and modules with a click opening a
 * module, a stored teacher session keeping the home screen, logout clearing the session but
 * keeping the server host and remembered name, and exit finishing every screen ActivityCollector
 * holds.
 */
package com.lordedex.hwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lordedex.hwa.base.Module;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	private ListView menu(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.mainMenu);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void startWithoutSessionOpensLogin() {
		// Starting with no intent and no stored session forwards to LoginActivity and finishes the
		// home screen.
		MainActivity main = start(MainActivity.class, null);
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeMenuShowsTabsAndOpensModules() {
		MainActivity main = login("student", "123456");
		ListView list = menu(main);
		RadioButton train = (RadioButton) main.findViewById(R.id.navItemTrain);
		assertTrue(train.isChecked());
		// The shop tab is hidden for the student.
		assertEquals(View.GONE, main.findViewById(R.id.navItemShop).getVisibility());
		// the student's training modules, not the teacher's
		assertEquals(7, list.getAdapter().getCount());
		RadioButton more = (RadioButton) main.findViewById(R.id.navItemMore);
		more.setChecked(true);
		// the chosen tab's text stands out
		assertNotEquals(train.getCurrentTextColor(), more.getCurrentTextColor());
		// After switching to the more tab the list holds that tab's modules, the library being
		// first.
		assertEquals("书法文库", ((Module) list.getAdapter().getItem(0)).getName());
		// Position 2 on the more tab opens ChangePassActivity and passes the clicked module as a
		// serializable extra.
		shadowOf(list).performItemClick(2);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangePassActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("change_pass", ((Module) next.getSerializableExtra("module")).getAction());
	}

	@Test
	public void storedSessionStaysOnHome() {
		login("teacher", "123456");
		// Finishing every screen leaves the session in preferences, so a fresh start with no
		// intent shows the teacher's three modules instead of login.
		ActivityCollector.finishAll();
		MainActivity again = start(MainActivity.class, null);
		assertEquals(3, menu(again).getAdapter().getCount());
		assertFalse(again.isFinishing());
	}

	@Test
	public void logoutKeepsServerAndRememberedNameAndEndsOnLogin() {
		String host = pref.getString("serverHost", "");
		// Logging in here with true keeps the name stored through the logout below.
		MainActivity main = login("student", "123456", true);
		menu(main);
		shadowOf(main).clickMenuItem(R.id.main_logout);
		assertNull(pref.getString("userId", null));
		assertNull(pref.getString("menuData", null));
		assertEquals(host, pref.getString("serverHost", ""));
		assertEquals("student", pref.getString("loginName", ""));
		Intent launch = shadowOf(main).getNextStartedActivity();
		// The relaunched home screen has no session and forwards to LoginActivity, which fills in
		// the remembered name.
		MainActivity relaunched = start(MainActivity.class, launch);
		LoginActivity login = start(LoginActivity.class, started(relaunched));
		assertEquals("student", ((EditText) login.findViewById(R.id.editUser)).getText().toString());
	}

	@Test
	public void exitLogsOutAndFinishesEveryScreen() {
		MainActivity main = login("student", "123456");
		menu(main);
		shadowOf(main).clickMenuItem(R.id.main_exit);
		assertNull(pref.getString("userId", null));
		assertTrue(main.isFinishing());
		// A null top means ActivityCollector no longer holds any screen.
		assertNull(ActivityCollector.getTop());
	}
}
