/*
 * Drives ImageActivity under Robolectric. open logs in as the student and starts the screen with
 * extras that name the User entity's icon field and the screen title. pick answers the content
 * picker the screen opened with a copy of a bundled PNG. The first test expects the upload to
 * finish the screen with RESULT_OK and a urlPath that equals the stub store's icon value and names
 * a file in the stub server's upload directory. The second uses entity id 99, where the save is
 * expected to fail: the screen stays open until a cancelled second pick closes it.
 */
package com.lordedex.hwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.Store;

public class ImageActivityTest extends AppTest {

	private ImageActivity open(String entityId) {
		login("student", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		i.putExtra("entityName", "User");
		i.putExtra("entityField", "icon");
		i.putExtra("entityId", entityId);
		i.putExtra("title", "编辑用户头像");
		return start(ImageActivity.class, i);
	}

	/** Answers the picker that the screen opened with a picture file. */
	private void pick(ImageActivity a) throws Exception {
		// The picker must already have been started by the screen on its own, before any click;
		// its action and type are checked so the result answers the right request.
		Intent picker = started(a);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// The picture is copied into the app's files directory so the Uri in the result points at
		// a real, readable file.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		Files.write(f.toPath(), Files.readAllBytes(new File("src/main/res/drawable/user.png").toPath()));
		// The result is delivered against the same intent that was started, so the activity treats
		// it as the answer to its own request.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	@Test
	public void pickedImageIsUploadedForTheEntity() throws Exception {
		ImageActivity a = open("1");
		assertEquals("编辑用户头像", a.getTitle().toString());
		pick(a);
		// The upload runs in the background and the screen finishes only once it is done, so the
		// test waits rather than asserting at once.
		waitFor(a::isFinishing);
		ShadowActivity sa = shadowOf(a);
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		String key = sa.getResultIntent().getStringExtra("urlPath");
		assertEquals(key, Store.str(server.store.get("User", 1), "icon"));
		assertTrue(Files.exists(new File(server.uploadDir, key).toPath()));
	}

	@Test
	public void failedUploadStaysAndCancelledPickCloses() throws Exception {
		ImageActivity a = open("99");
		pick(a);
		// The outcome is known once the latest dialog is no longer the progress dialog but the
		// alert that replaced it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("保存失败", alert());
		assertFalse(a.isFinishing());
		// Opening the picker again and cancelling it must close the screen with RESULT_CANCELED,
		// even after a failed save.
		a.findViewById(R.id.btnPick).performClick();
		Intent picker = started(a);
		shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
