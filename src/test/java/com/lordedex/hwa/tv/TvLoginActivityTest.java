/*
 * Checks TV login. The right password opens the TV home screen and saves the session as client
 * type 3. A wrong password, an empty field, or a user barred from the TV client is refused. A
 * password recovered by SMS from the login screen logs in on the TV. sms reads the texted code or
 * password from the newest server log line.
 */
package com.lordedex.hwa.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.lordedex.hwa.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class TvLoginActivityTest extends TvAppTest {

	@Test
	public void rightPasswordOpensGridAsTvClient() {
		TvLoginActivity login = submit("student", "123456");
		assertEquals(TvMainActivity.class.getName(), started(login).getComponent().getClassName());
		// A TV login saves user id 1 and client type 3 in the preferences and finishes the login
		// screen.
		assertEquals("1", pref.getString("userId", ""));
		assertEquals("3", pref.getString("clientTypeId", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordEmptyFieldOrBarredClientIsRefused() {
		submit("student", "wrong");
		assertEquals("登录失败：用户或密码无效，或当前终端限制登录", alert());
		// Empty fields are refused on the device itself, so their message is read at once with
		// shown, without waiting for a reply.
		submit("", "123456");
		assertEquals("用户不能为空", shown());
		submit("student", "");
		assertEquals("密码不能为空", shown());
		// a user who may not use the TV client
		server.store.get("User", 1).addProperty("clientTypeIds", "2");
		submit("student", "123456");
		assertEquals("登录失败：用户或密码无效，或当前终端限制登录", alert());
		assertNull(pref.getString("userId", null));
	}

	/** What the stand-in last "texted" (its log line ends with "<what> <value>"). */
	private String sms(String what) {
		List<String> log = server.log();
		// Only the newest log line is read, so the wanted code or password must be the last thing
		// logged. The value starts at the match index plus the word length plus 3.
		String line = log.get(log.size() - 1);
		return line.substring(line.indexOf(": " + what + " ") + what.length() + 3);
	}

	@Test
	public void recoveredPasswordLogsInOnTv() {
		TvLoginActivity login = openTvLogin();
		((EditText) login.findViewById(R.id.editUser)).setText("");
		login.findViewById(R.id.btnGetPass).performClick();
		assertEquals("用户不能为空", shown());
		((EditText) login.findViewById(R.id.editUser)).setText("student");
		login.findViewById(R.id.btnGetPass).performClick();
		TvGetPassActivity get = start(TvGetPassActivity.class, started(login));
		assertEquals("13800000001", ((EditText) get.findViewById(R.id.editUserContactUri)).getText().toString());
		Button btn = (Button) get.findViewById(R.id.btnGetUserContactCode);
		btn.performClick();
		waitFor(() -> btn.getText().toString().startsWith("获取中"));
		// Setting the private field cnt to 60 ends the countdown, so the button re-enables for the
		// code to be entered.
		ReflectionHelpers.setField(get, "cnt", 60);
		waitFor(btn::isEnabled);
		((EditText) get.findViewById(R.id.editUserContactCode)).setText(sms("code"));
		btn.performClick();
		assertEquals("口令已发送，请查阅手机短信。", alert());
		waitFor(get::isFinishing);
		// The newly texted password must log in and start the TV home screen.
		assertEquals(TvMainActivity.class.getName(), started(submit("student", sms("password"))).getComponent().getClassName());
	}
}
