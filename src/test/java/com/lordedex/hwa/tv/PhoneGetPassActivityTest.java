/*
 * Runs password recovery from the phone login screen. askPhones types a user name and taps the
 * get-password link, and each test starts the recovery screen from the intent that tap produced.
 * getCode presses the code button and forces its countdown to the end. sms reads back what the
 * server logged as texted. One test enters the texted code and logs in with the texted password;
 * the other chooses a second phone from a list, enters a wrong code, then asks for an unknown
 * user.
 */
package com.lordedex.hwa.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordedex.hwa.AppTest;
import com.lordedex.hwa.LoginActivity;
import com.lordedex.hwa.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Password recovery on the phone: LoginActivity opens TvGetPassActivity. */
public class PhoneGetPassActivityTest extends AppTest {

	private LoginActivity askPhones(String user) {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.editUser)).setText(user);
		login.findViewById(R.id.tvGetPass).performClick();
		return login;
	}

	/** What the stand-in last "texted": the value after "<what> " in its log. */
	private String sms(String what) {
		// The log is scanned from the newest line back, so the latest matching value wins, and
		// null comes back when no line matches. The value starts at the match index plus the word
		// length plus 3, which skips the colon and space, the word and the following space. For
		// "x: code 1234" with what "code", at is 1, so the value starts at 1+4+3=8 and reads
		// "1234".
		List<String> log = server.log();
		for (int i = log.size() - 1; i >= 0; i--) {
			int at = log.get(i).indexOf(": " + what + " ");
			if (at >= 0) return log.get(i).substring(at + what.length() + 3);
		}
		return null;
	}

	/** Asks for a code and lets the 60 s countdown run to its end. */
	private Button getCode(TvGetPassActivity get) {
		Button btn = (Button) get.findViewById(R.id.btnGetUserContactCode);
		btn.performClick();
		waitFor(() -> btn.getText().toString().startsWith("获取中"));
		assertFalse(btn.isEnabled());
		// Setting the private field cnt to 60 ends the countdown early, after which the button
		// re-enables with its original label.
		ReflectionHelpers.setField(get, "cnt", 60);
		waitFor(btn::isEnabled);
		assertEquals("获取口令", btn.getText().toString());
		return btn;
	}

	@Test
	public void codeFromSmsGetsNewPasswordThatLogsIn() {
		TvGetPassActivity get = start(TvGetPassActivity.class, started(askPhones("student")));
		assertEquals("13800000001", ((EditText) get.findViewById(R.id.editUserContactUri)).getText().toString());
		// This user's single phone is filled in and the chooser button is hidden.
		assertEquals(View.GONE, get.findViewById(R.id.btnUserContactUri).getVisibility());
		Button btn = getCode(get);
		((EditText) get.findViewById(R.id.editUserContactCode)).setText(sms("code"));
		btn.performClick();
		assertEquals("口令已发送，请查阅手机短信。", alert());
		waitFor(get::isFinishing);
		assertFalse(login("student", sms("password")).isFinishing());
	}

	@Test
	public void chosenPhoneWrongCodeAndUnknownNameFail() {
		TvGetPassActivity get = start(TvGetPassActivity.class, started(askPhones("teacher")));
		get.findViewById(R.id.btnUserContactUri).performClick();
		// Picks item 1 of the phone list dialog, and the newest log line must then be an SMS to
		// that number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("13900000003", ((EditText) get.findViewById(R.id.editUserContactUri)).getText().toString());
		Button btn = getCode(get);
		assertTrue(server.log().get(server.log().size() - 1).startsWith("SMS to 13900000003"));
		((EditText) get.findViewById(R.id.editUserContactCode)).setText("x" + sms("code"));
		btn.performClick();
		assertEquals("获取口令失败，请重新获取。", alert());
		assertTrue(btn.isEnabled());
		askPhones("nobody");
		assertEquals("获取密保手机失败，请联系客服。", alert());
	}
}
