package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordedex.hwa.AppTest;
import com.lordedex.hwa.MainActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Module;

import org.robolectric.shadows.ShadowAlertDialog;

/** Opens the training screens from the home menu, as a user does. */
public abstract class TrainTest extends AppTest {

	/** Logs in and taps the menu module with this action and screen; returns that screen. */
	protected <T extends Activity> T module(String user, String action, Class<T> screen) {
		MainActivity main = login(user, "123456");
		ListView menu = (ListView) main.findViewById(R.id.mainMenu);
		waitFor(() -> menu.getAdapter().getCount() > 0);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Module m = (Module) menu.getAdapter().getItem(i);
			if (m.getAction().equals(action) && m.getUri().equals(screen.getName())) {
				shadowOf(menu).performItemClick(i);
				Intent next = started(main);
				assertEquals(screen.getName(), next.getComponent().getClassName());
				return start(screen, next);
			}
		}
		throw new AssertionError("no module " + action);
	}

	/** The list, once it shows this many rows. */
	protected <V extends AdapterView<?>> V rows(Activity a, int id, int count) {
		@SuppressWarnings("unchecked")
		V list = (V) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** A row as the list would draw it. */
	protected View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a row and starts the screen it opens. */
	protected <T extends Activity> T tap(Activity a, AdapterView<?> list, int position, Class<T> screen) {
		list.performItemClick(row(list, position), position, position);
		Intent next = started(a);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/** Checks the confirmation's message and answers yes. */
	protected void confirm(String message) {
		assertEquals(message, alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
