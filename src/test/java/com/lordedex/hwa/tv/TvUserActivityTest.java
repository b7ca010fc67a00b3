/*
 * Drives the TV account screen through a real login and checks that a password change goes through
 * only when the old password matches and both new entries agree. changePass is the shared path: it
 * opens the tile, checks the profile text, starts the screen that the change button launched and
 * submits the three fields. password() then reads user 1's stored password back.
 */
package com.lordedex.hwa.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.hwa.R;

import org.junit.Test;

public class TvUserActivityTest extends TvAppTest {

	/** Opens the account tile, then the password screen, and submits the three fields. */
	private TvChangePassActivity changePass(String old, String password, String again) {
		// Position 2 of the flat TV menu is expected to be the account tile; 123456 is the
		// student's login password.
		TvUserActivity user = open(tvLogin("student", "123456"), 2, TvUserActivity.class);
		String info = ((TextView) user.findViewById(R.id.tvUserInfo)).getText().toString();
		assertTrue(info, info.contains("王小明") && info.contains("昵称：小明") && info.contains("登录名：student"));
		user.findViewById(R.id.btnChangePass).performClick();
		TvChangePassActivity change = start(TvChangePassActivity.class, started(user));
		((EditText) change.findViewById(R.id.editPassword0)).setText(old);
		((EditText) change.findViewById(R.id.editPassword)).setText(password);
		((EditText) change.findViewById(R.id.editPassword1)).setText(again);
		change.findViewById(R.id.btnOK).performClick();
		return change;
	}

	private String password() {
		return server.store.get("User", 1).get("password").getAsString();
	}

	@Test
	public void rightOldPasswordChangesIt() {
		TvChangePassActivity change = changePass("123456", "654321", "654321");
		// The stored password is read only after the screen finishes, because the change is not
		// done when the click returns.
		waitFor(change::isFinishing);
		assertEquals("654321", password());
	}

	@Test
	public void wrongOldPasswordOrMismatchIsRefused() {
		TvChangePassActivity change = changePass("wrong", "654321", "654321");
		assertEquals("密码修改失败", alert());
		assertEquals("123456", password());
		((EditText) change.findViewById(R.id.editPassword0)).setText("123456");
		((EditText) change.findViewById(R.id.editPassword1)).setText("654320");
		change.findViewById(R.id.btnOK).performClick();
		assertEquals("两次输入的密码不一致", shown());
	}
}
