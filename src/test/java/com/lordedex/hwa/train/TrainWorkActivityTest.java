/*
 * Tests the student's work grid for the first class of the submit module and the edit screen that
 * a cell or the add item opens. A cell shows lesson and state and prefers the correction picture
 * to the work picture. Picking a lesson creates the work in the store and reveals upload, which
 * goes through the image screen with the record's id and field. Submitting moves the state from
 * writing to awaiting correction, and the title, tips, buttons and delete item all differ by
 * state.
 */
package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordedex.hwa.ImageActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import stub.server.Store;

public class TrainWorkActivityTest extends WorkTest {

	/** The student's works in the first class (train_submit). */
	private TrainWorkActivity works() {
		TrainClassActivity c = module("student", "train_submit", TrainClassActivity.class);
		return tap(c, rows(c, R.id.lvTrainClass, 2), 0, TrainWorkActivity.class);
	}

	private String cell(GridView grid, int position) {
		return text(row(grid, position), R.id.itemText);
	}

	private String tips(TrainWorkEditActivity e) {
		return ((TextView) e.findViewById(R.id.tvTips)).getText().toString();
	}

	@Test
	public void studentSeesWorksWithLessonStateAndPicture() {
		TrainWorkActivity a = works();
		assertEquals("楷书入门班我的作业", a.getTitle().toString());
		GridView grid = rows(a, R.id.gvTrainWork, 3);
		assertEquals("课次1的作业（已批注）", cell(grid, 0));
		assertEquals("课次2的作业（待批改）", cell(grid, 1));
		assertEquals("课次3的作业（写作中）", cell(grid, 2));
		// the correction rather than the work; the placeholder when there is no picture
		shown((ImageView) row(grid, 0).findViewById(R.id.itemImage));
		// The correction file is on disk and the work file is not, which is how the test tells
		// which picture the cell loaded.
		assertTrue(new File(Utils.toFileName("c1.png")).exists());
		assertFalse(new File(Utils.toFileName("w1.png")).exists());
		shown((ImageView) row(grid, 2).findViewById(R.id.itemImage));
	}

	@Test
	public void studentAddsUploadsAndSubmitsAWork() throws Exception {
		TrainWorkActivity a = works();
		GridView grid = rows(a, R.id.gvTrainWork, 3);
		shadowOf(a).clickMenuItem(R.id.action_add);
		TrainWorkEditActivity e = start(TrainWorkEditActivity.class, started(a));
		assertEquals("新增作业", e.getTitle().toString());
		assertEquals(View.GONE, e.findViewById(R.id.btnUpload).getVisibility());
		e.findViewById(R.id.btnOperate).performClick();
		shadowOf(dialog("选择课次")).clickOnItem(1);
		waitFor(() -> e.findViewById(R.id.btnUpload).getVisibility() == View.VISIBLE);
		assertEquals("楷书入门班课次2的作业。（写作中）", tips(e));
		// Picking a lesson already stores work 5, for lesson 2 in state 1, before any upload or
		// submit.
		JsonObject w = server.store.get("TrainClassWork", 5);
		assertEquals(2, Store.num(w, "lessonId"));
		assertEquals(1, Store.num(w, "stateId"));

		e.findViewById(R.id.btnUpload).performClick();
		Intent upload = started(e);
		// The upload intent names the record field and id, and after the pick the stored work
		// holds a key under that field.
		assertEquals("workContent", upload.getStringExtra("entityField"));
		assertEquals("5", upload.getStringExtra("entityId"));
		ImageActivity image = start(ImageActivity.class, upload);
		assertEquals("上传作业文件", image.getTitle().toString());
		pick(image);
		back(e, image);
		shown((ImageView) e.findViewById(R.id.ivTrainWork));
		String key = Store.str(w, "workContent");
		assertFalse(key.isEmpty());

		e.findViewById(R.id.btnSubmit).performClick();
		confirm("确定提交吗？");
		back(a, e);
		// The submitted work is added as a fourth cell beside the seeded lesson 2 work, and
		// submitting keeps the stored key unchanged.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("课次2的作业（待批改）", cell(grid, 3));
		assertEquals(2, Store.num(w, "stateId"));
		assertEquals(key, Store.str(w, "workContent"));
	}

	@Test
	public void aWorkAddedAfterAFailedLoadShows() {
		// The handler returning null makes the first grid load fail; a work added and left through
		// the home item must still show as the only cell.
		server.on("trainClassWorkService/findWithNameByUserId", r -> null);
		TrainWorkActivity a = works();
		settle();
		shadowOf(a).clickMenuItem(R.id.action_add);
		TrainWorkEditActivity e = start(TrainWorkEditActivity.class, started(a));
		e.findViewById(R.id.btnOperate).performClick();
		shadowOf(dialog("选择课次")).clickOnItem(1);
		waitFor(() -> e.findViewById(R.id.btnUpload).getVisibility() == View.VISIBLE);
		shadowOf(e).clickMenuItem(android.R.id.home);
		back(a, e);
		GridView grid = (GridView) a.findViewById(R.id.gvTrainWork);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("课次2的作业（写作中）", cell(grid, 0));
	}

	@Test
	public void studentDeletesAWorkBeingWritten() {
		TrainWorkActivity a = works();
		GridView grid = rows(a, R.id.gvTrainWork, 3);
		TrainWorkEditActivity e = tap(a, grid, 2, TrainWorkEditActivity.class);
		assertEquals("编辑作业", e.getTitle().toString());
		shadowOf(e).clickMenuItem(R.id.action_del);
		confirm("确定删除吗？");
		back(a, e);
		// Deleting record 3, the work being written, leaves two cells with the submitted work
		// second.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("课次2的作业（待批改）", cell(grid, 1));
		assertNull(server.store.get("TrainClassWork", 3));
	}

	@Test
	public void studentReadsTheCorrectionAndEnlargesIt() {
		TrainWorkActivity a = works();
		TrainWorkEditActivity e = tap(a, rows(a, R.id.gvTrainWork, 3), 0, TrainWorkEditActivity.class);
		assertEquals("浏览作业", e.getTitle().toString());
		assertEquals("楷书入门班课次1的作业。（【李书文】老师已批改）结构匀称，横画起笔再稳一些", tips(e));
		assertEquals(View.GONE, e.findViewById(R.id.btnSubmit).getVisibility());
		shown((ImageView) e.findViewById(R.id.ivTrainWork));
		e.findViewById(R.id.ivTrainWork).performClick();
		Intent next = started(e);
		assertEquals(TrainLearnLessonImageActivity.class.getName(), next.getComponent().getClassName());
		// Tapping the picture gives the viewer the local file of the correction, not of the work.
		assertEquals(Utils.toFileName("c1.png"), next.getStringExtra("fileName"));
		TrainLearnLessonImageActivity viewer = start(TrainLearnLessonImageActivity.class, next);
		assertEquals("作业图片", viewer.getTitle().toString());
		assertTrue(((ImageView) viewer.findViewById(R.id.lessonContentDetailImage)).getDrawable() != null);
	}

	@Test
	public void submittedWorkIsReadOnlyAndAFailedDeleteStays() {
		TrainWorkActivity a = works();
		GridView grid = rows(a, R.id.gvTrainWork, 3);
		TrainWorkEditActivity sent = tap(a, grid, 1, TrainWorkEditActivity.class);
		assertEquals("浏览作业", sent.getTitle().toString());
		assertEquals("楷书入门班课次2的作业。（待【李书文】老师批改）", tips(sent));
		assertEquals(View.GONE, sent.findViewById(R.id.btnUpload).getVisibility());
		RoboMenu menu = new RoboMenu(sent);
		// The options menu is built by hand on a fake menu so the test can check that a submitted
		// work offers no delete item.
		sent.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.action_del));

		TrainWorkEditActivity e = tap(a, grid, 2, TrainWorkEditActivity.class);
		// Removing record 3 from the store first makes the delete fail; the screen reports it and
		// stays open.
		server.store.del("TrainClassWork", 3);
		shadowOf(e).clickMenuItem(R.id.action_del);
		confirm("确定删除吗？");
		assertEquals("删除失败", String.valueOf(shadowOf(dialog("提示")).getMessage()));
		assertFalse(e.isFinishing());
	}
}
