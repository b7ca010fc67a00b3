package com.lordedex.hwa.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordedex.hwa.AppTest;
import com.lordedex.hwa.MainActivity;
import com.lordedex.hwa.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers for the screens of 我的: the menu, forms, dialogs and results handed back. */
public abstract class UserTest extends AppTest {

	/** Logs in and opens the module at this position of the 我的 tab, as a user taps it. */
	protected <T extends Activity> T open(String user, int position, Class<T> cls) {
		MainActivity main = login(user, "123456");
		ListView list = (ListView) main.findViewById(R.id.mainMenu);
		waitFor(() -> list.getAdapter().getCount() > 0);
		((RadioButton) main.findViewById(R.id.navItemMe)).setChecked(true);
		shadowOf(list).performItemClick(position);
		return next(main, cls);
	}

	protected UserActivity profile;

	/** Opens the student's profile, loads a section with a first tap and opens its list with a second. */
	protected <T extends Activity> T section(int id, Class<T> cls) {
		profile = open("student", 0, UserActivity.class);
		waitFor(() -> text(profile, R.id.tvUserInfo).contains("student"));
		click(profile, id);
		shows(profile, id, "：");
		click(profile, id);
		return next(profile, cls);
	}

	/** Starts the screen that this one started, once it has. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = started(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Waits until the child has finished and hands its result to the screen that started it. */
	protected void back(Activity from, Activity child) {
		waitFor(child::isFinishing);
		ShadowActivity s = shadowOf(child);
		shadowOf(from).receiveResult(child.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	/** Recreates the list screen, as a rotation does, while its edit screen is open, and hands the new one the edit's result. */
	protected <T extends Activity> T recreated(ActivityController<T> list, Activity edit) {
		waitFor(edit::isFinishing);
		T a = list.recreate().get();
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		return a;
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view's text holds the part. */
	protected String shows(Activity a, int id, String part) {
		waitFor(() -> text(a, id).contains(part));
		return text(a, id);
	}

	/** The message of the alert that a request or check brought up. */
	protected String message() {
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return alert();
	}

	/** Picks the item at this position in the newest (list) dialog, once it has these many items. */
	protected void choose(int count, int position) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount() == count);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	/** Confirms the newest dialog (是). */
	protected void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A view of the row at this position of a list screen. */
	protected View row(ListView list, int position, int id) {
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}
}
