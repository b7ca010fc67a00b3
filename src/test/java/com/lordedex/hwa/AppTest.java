package com.lordedex.hwa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** Runs each test against a fresh backend stand-in on loopback, set as the serverHost preference. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	protected SharedPreferences pref;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0, new File("stubs/server"));
		server.start(5000, false);
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		pref.edit().putString("serverHost", "http://127.0.0.1:" + server.getListeningPort()).commit();
	}

	@After
	public void stopServer() {
		ActivityCollector.finishAll();
		server.stop();
	}

	/** Lets background work and the main looper run until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/** The message of the newest alert, once one is showing that is not a request's progress dialog. */
	protected String alert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The next Activity that the given one started, once it has. */
	protected Intent started(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** Logs in through the login screen, as a user does, and returns the home screen it opens. */
	protected MainActivity login(String user, String password) {
		return login(user, password, false);
	}

	/** Starts the launcher, which sets the server and opens the login screen. */
	protected LoginActivity openLogin() {
		return start(LoginActivity.class, started(start(MainActivity.class, null)));
	}

	protected MainActivity login(String user, String password, boolean remember) {
		LoginActivity login = openLogin();
		((android.widget.CheckBox) login.findViewById(R.id.cbxRememberUser)).setChecked(remember);
		((android.widget.EditText) login.findViewById(R.id.editUser)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.editPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity main = start(MainActivity.class, started(login));
		settle();
		return main;
	}

	/** Waits until no request's progress dialog shows: the home screen's menu, music and update check are done. */
	protected void settle() {
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
	}
}
