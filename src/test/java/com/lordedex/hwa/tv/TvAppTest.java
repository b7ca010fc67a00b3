package com.lordedex.hwa.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.FileProvider;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.lordedex.hwa.AppTest;
import com.lordedex.hwa.R;

import java.util.Map;

import org.junit.Before;
import org.junit.experimental.categories.Category;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The TV tests: run (as their own category) against the TV manifest, see pom.xml. */
@Category(TvAppTest.class)
public abstract class TvAppTest extends AppTest {

	/** FileProvider keeps its folders for the life of the process, but each test has folders of its own. */
	@Before
	public void forgetFileProviderFolders() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	/** Starts the TV launcher, which sets the server and opens the TV login screen. */
	protected TvLoginActivity openTvLogin() {
		return start(TvLoginActivity.class, started(start(TvMainActivity.class, null)));
	}

	protected TvLoginActivity submit(String user, String password) {
		TvLoginActivity login = openTvLogin();
		((EditText) login.findViewById(R.id.editUser)).setText(user);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Logs in on the TV and returns its home screen once the grid holds its tiles and its music and update check are done. */
	protected TvMainActivity tvLogin(String user, String password) {
		TvMainActivity main = start(TvMainActivity.class, started(submit(user, password)));
		GridView grid = (GridView) main.findViewById(R.id.gvModule);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		settle();
		return main;
	}

	/** Clicks an item as the remote's OK key does, with the row view its adapter makes. */
	protected void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens the screen that the grid tile at this position starts. */
	protected <T extends Activity> T open(TvMainActivity main, int position, Class<T> cls) {
		click((GridView) main.findViewById(R.id.gvModule), position);
		return start(cls, started(main));
	}

	/** The message of the alert that the last action showed at once (no idling, so no reply comes in between). */
	protected String shown() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	protected void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
