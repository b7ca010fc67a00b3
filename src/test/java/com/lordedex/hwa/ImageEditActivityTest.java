/*
 * Checks how ImageEditActivity saves an edited copy of a picture into a TrainClassWork field. open
 * copies the stub server's picture into the app's files directory, passes its path with the entity
 * extras, and waits until the ImageView has a drawable, because the save acts on the loaded
 * picture. The single test runs three cases in order. Saving with nothing drawn cancels without
 * touching the store. Saving before the picture is loaded leaves the file as it was. A drawn line
 * on entity 99 ends in the failure alert, with the screen still open.
 */
package com.lordedex.hwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ImageEditActivityTest extends AppTest {

	private ImageEditActivity open(String entityId) throws Exception {
		// The same file name is used every time, so the second case can compare the file's length
		// before and after its save.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "work.png");
		Files.write(f.toPath(), Files.readAllBytes(new File("stubs/server/files/w4.png").toPath()));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class);
		i.putExtra("fileName", f.getAbsolutePath());
		i.putExtra("entityName", "TrainClassWork");
		i.putExtra("entityField", "correctContent");
		i.putExtra("entityId", entityId);
		ImageEditActivity a = start(ImageEditActivity.class, i);
		ImageView picture = (ImageView) a.findViewById(R.id.ivPictureEdit);
		// The picture appears only some time after start; without this wait the later touches
		// would land on an empty view.
		waitFor(() -> picture.getDrawable() != null);
		return a;
	}

	@Test
	public void undrawnPictureIsNotUploadedAndARefusedUploadStays() throws Exception {
		login("teacher", "123456");
		ImageEditActivity a = open("4");
		shadowOf(a).clickMenuItem(R.id.action_save);
		// With no drawing, save only closes the screen: RESULT_CANCELED, and the store's field
		// keeps its empty value.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("", stub.server.Store.str(server.store.get("TrainClassWork", 4), "correctContent"));

		// saved before the picture is laid out and loaded, the file is kept as it was
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "work.png");
		long saved = f.length();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class);
		i.putExtra("fileName", f.getAbsolutePath());
		// Only create() runs, so the activity is never resumed or laid out and no picture gets
		// loaded; no entity extras are passed either.
		ImageEditActivity c = Robolectric.buildActivity(ImageEditActivity.class, i).create().get();
		shadowOf(c).clickMenuItem(R.id.action_save);
		// An equal length shows that the save did not rewrite the file.
		assertEquals(saved, f.length());
		assertTrue(c.isFinishing());

		ImageEditActivity b = open("99");
		ImageView picture = (ImageView) b.findViewById(R.id.ivPictureEdit);
		// A down at (5,5) and an up at (30,5) draw a 25-pixel horizontal line, so the picture has
		// changed and save goes on to upload.
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 5, 0));
		shadowOf(b).clickMenuItem(R.id.action_save);
		// The upload's result is in once the progress dialog has given way to an alert.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("保存失败", alert());
		assertFalse(b.isFinishing());
	}
}
