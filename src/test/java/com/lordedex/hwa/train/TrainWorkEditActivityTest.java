/*
 * Drives a teacher through correcting class homework on the real screens. The works helper opens
 * the first class and checks that its second lesson reports two works awaiting correction, then
 * opens the chosen lesson's work grid. The draw helper feeds one touch stroke to the picture
 * editor, saves it and returns the editor's result to the work screen. The tests check three
 * things: a comment, a drawing and a submit all reach the server store and the grid; a new drawing
 * replaces an earlier correction file; and a work still being written gives the teacher no
 * controls and no edit menu item.
 */
package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordedex.hwa.ImageEditActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import stub.server.Store;

public class TrainWorkEditActivityTest extends WorkTest {

	/** The teacher's works of a lesson of the first class (train_correct). */
	private TrainWorkActivity works(int lesson, int count) {
		TrainClassActivity c = module("teacher", "train_correct", TrainClassActivity.class);
		// Tapping row 0 of the class list, which must hold two rows, opens the lessons of the
		// first class.
		TrainLessonActivity l = tap(c, rows(c, R.id.lvTrainClass, 2), 0, TrainLessonActivity.class);
		ListView lessons = rows(l, R.id.lvTrainClassLesson, 3);
		// Row 1 is the second lesson, and its info text must end with the count of two works
		// awaiting correction.
		assertTrue(text(row(lessons, 1), R.id.trainLessonInfo).endsWith("2个待批改）"));
		TrainWorkActivity a = tap(l, lessons, lesson, TrainWorkActivity.class);
		// The count is how many works the chosen lesson's grid must show: two for lesson index 1
		// and one for index 2.
		rows(a, R.id.gvTrainWork, count);
		return a;
	}

	private void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0, and dispatching through the view reaches
		// its touch handling as a finger would.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Draws a stroke on the picture, saves it and hands the result back. */
	private void draw(TrainWorkEditActivity e, ImageEditActivity edit) {
		View picture = edit.findViewById(R.id.ivPictureEdit);
		// A down, a move and an up make one stroke from (10,10) through (40,40) to (60,40), so the
		// editor has a stroke to save.
		touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
		touch(picture, MotionEvent.ACTION_MOVE, 40, 40);
		touch(picture, MotionEvent.ACTION_UP, 60, 40);
		// Saving is what puts the file on the server, as the first test checks. Back then waits
		// for the editor to finish and passes its result intent to the work screen.
		shadowOf(edit).clickMenuItem(R.id.action_save);
		back(e, edit);
	}

	@Test
	public void teacherCommentsDrawsAndFinishesACorrection() {
		TrainWorkActivity a = works(1, 2);
		assertEquals("楷书入门班课次2的作业", a.getTitle().toString());
		GridView grid = (GridView) a.findViewById(R.id.gvTrainWork);
		TrainWorkEditActivity e = tap(a, grid, 0, TrainWorkEditActivity.class);
		assertEquals("批改作业", e.getTitle().toString());
		TextView tips = (TextView) e.findViewById(R.id.tvTips);
		assertEquals("【王小明】的楷书入门班课次2的作业。（待批改）", tips.getText().toString());

		((Button) e.findViewById(R.id.btnOperate)).performClick();
		AlertDialog d = dialog("填写批注");
		((EditText) shadowOf(d).getView()).setText("起笔太重");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> tips.getText().toString().endsWith("起笔太重"));

		// The work picture must have loaded before the edit menu item is used.
		shown((ImageView) e.findViewById(R.id.ivTrainWork));
		shadowOf(e).clickMenuItem(R.id.action_edit);
		Intent next = started(e);
		// The editor gets the local file name of the student's w2.png and is told to store its
		// result in the correctContent field.
		assertEquals(Utils.toFileName("w2.png"), next.getStringExtra("fileName"));
		assertEquals("correctContent", next.getStringExtra("entityField"));
		ImageEditActivity edit = start(ImageEditActivity.class, next);
		assertEquals("批改作业", edit.getTitle().toString());
		ImageView picture = (ImageView) edit.findViewById(R.id.ivPictureEdit);
		shown(picture);
		// fitted to the container: as wide or as high as it
		View box = edit.findViewById(R.id.ivContainer);
		int w = picture.getDrawable().getIntrinsicWidth(), h = picture.getDrawable().getIntrinsicHeight();
		// The message shows the picture size. Fitting keeps the aspect ratio, so at least one side
		// equals the container's.
		assertTrue(w + "x" + h, w == box.getWidth() || h == box.getHeight());
		draw(e, edit);
		// Work 2 is the first tile in the grid. Its correctContent must now be the urlPath key the
		// editor returned, and that key must name a non-empty uploaded file.
		JsonObject work = server.store.get("TrainClassWork", 2);
		String key = shadowOf(edit).getResultIntent().getStringExtra("urlPath");
		assertEquals(key, Store.str(work, "correctContent"));
		assertTrue(new File(server.uploadDir, key).length() > 0);

		// The upload button starts the upload screen for the same field, and this test does not
		// complete it.
		e.findViewById(R.id.btnUpload).performClick();
		Intent upload = started(e);
		assertEquals("correctContent", upload.getStringExtra("entityField"));
		assertEquals("上传批改文件", upload.getStringExtra("title"));

		// After the confirmation, the grid row shows the annotated state and stateId is 3. The
		// comment, the correction key and the original workContent are all kept.
		e.findViewById(R.id.btnSubmit).performClick();
		confirm("确定完成批改吗？");
		back(a, e);
		assertEquals("课次2的作业（已批注）", text(row(grid, 0), R.id.itemText));
		assertEquals(3, Store.num(work, "stateId"));
		assertEquals("起笔太重", Store.str(work, "comments"));
		assertEquals(key, Store.str(work, "correctContent"));
		assertEquals("w2.png", Store.str(work, "workContent"));
	}

	@Test
	public void aNewDrawingReplacesAnEarlierCorrection() {
		// Seeding an earlier correction file, c1.png, checks that a new drawing replaces it rather
		// than keeping it.
		server.store.get("TrainClassWork", 2).addProperty("correctContent", "c1.png");
		TrainWorkActivity a = works(1, 2);
		GridView grid = (GridView) a.findViewById(R.id.gvTrainWork);
		TrainWorkEditActivity e = tap(a, grid, 0, TrainWorkEditActivity.class);
		shown((ImageView) e.findViewById(R.id.ivTrainWork));
		shadowOf(e).clickMenuItem(R.id.action_edit);
		ImageEditActivity edit = start(ImageEditActivity.class, started(e));
		shown((ImageView) edit.findViewById(R.id.ivPictureEdit));
		draw(e, edit);
		// Leaving by the home button without submitting still hands the work back, so the grid's
		// item 0 carries the new key.
		shadowOf(e).clickMenuItem(android.R.id.home);
		back(a, e);
		String key = shadowOf(edit).getResultIntent().getStringExtra("urlPath");
		assertEquals(key, ((TrainClassWork) grid.getAdapter().getItem(0)).getCorrectContent());
	}

	@Test
	public void workBeingWrittenIsReadOnlyForTheTeacher() {
		// Lesson index 2 holds a single work that is still being written, so the teacher may only
		// view it.
		TrainWorkActivity a = works(2, 1);
		TrainWorkEditActivity e = tap(a, (GridView) a.findViewById(R.id.gvTrainWork), 0, TrainWorkEditActivity.class);
		assertEquals("批改作业", e.getTitle().toString());
		assertEquals(View.GONE, e.findViewById(R.id.btnOperate).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.btnUpload).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.btnSubmit).getVisibility());
		// A fresh RoboMenu passed through onCreateOptionsMenu shows whether the edit item is added
		// at all.
		RoboMenu menu = new RoboMenu(e);
		e.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.action_edit));
	}
}
