package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.lordedex.hwa.ImageActivity;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Homework and comment screens: results handed back, dialogs and the picker answered as a user would. */
public abstract class WorkTest extends TrainTest {

	/** Hands the finished screen's result back to the screen that started it. */
	protected void back(Activity from, Activity to) {
		waitFor(to::isFinishing);
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** The dialog with this title, once it shows. */
	protected AlertDialog dialog(String title) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the picker that the upload screen opened with a picture file. */
	protected void pick(ImageActivity a) throws Exception {
		Intent picker = started(a);
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		Files.write(f.toPath(), Files.readAllBytes(new File("stubs/server/files/w2.png").toPath()));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	protected void shown(ImageView iv) {
		waitFor(() -> iv.getDrawable() != null);
	}
}
