/*
 * Tests a class's comment screens, reached from the first class of a comment module: a student
 * rates the class teacher, and a teacher rates a chosen student. The list shows each rating with
 * its score and time; the add menu item or a row tap opens the edit screen, whose submit checks
 * student, text and score, writes to the stub server's store and returns to the list. Deleting
 * asks for confirmation and reports a failure when the record is already gone.
 */
package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lordedex.hwa.R;

import org.junit.Test;

import stub.server.Store;

public class TrainCommentActivityTest extends WorkTest {

	/** The comments of the first class, as the module with this action shows them. */
	private TrainCommentActivity comments(String user, String action) {
		TrainClassActivity c = module(user, action, TrainClassActivity.class);
		return tap(c, rows(c, R.id.lvTrainClass, 2), 0, TrainCommentActivity.class);
	}

	private String info(ListView list, int position) {
		return text(row(list, position), R.id.tvCommentInfo);
	}

	private TrainCommentEditActivity add(TrainCommentActivity a) {
		shadowOf(a).clickMenuItem(R.id.action_add);
		// The add item only fires an intent, which is taken from the list screen and started by
		// hand.
		return start(TrainCommentEditActivity.class, started(a));
	}

	private void fill(TrainCommentEditActivity e, String comments, String score) {
		((EditText) e.findViewById(R.id.editComments)).setText(comments);
		((EditText) e.findViewById(R.id.editScore)).setText(score);
	}

	/** Submits and returns the alert's message. */
	private String submit(TrainCommentEditActivity e) {
		shadowOf(e).clickMenuItem(R.id.action_submit);
		return alert();
	}

	@Test
	public void studentAddsEditsAndDeletesARatingOfTheTeacher() {
		TrainCommentActivity a = comments("student", "train_comment_teacher");
		assertEquals("对【李书文】老师的评价", a.getTitle().toString());
		ListView list = rows(a, R.id.lvTrainComment, 1);
		assertEquals("讲解细致，示范清楚（5）2016-03-12 12:00", info(list, 0));

		TrainCommentEditActivity e = add(a);
		assertEquals("新增对老师评价", e.getTitle().toString());
		assertEquals(View.GONE, e.findViewById(R.id.trStudent).getVisibility());
		fill(e, "字帖讲得透彻", "6");
		assertEquals("评分太高了（最高5分）。", submit(e));
		// A score of 6 is refused as over the maximum of 5, while 4.6 is accepted and later shown
		// as 5, so the score is rounded rather than cut off.
		fill(e, "字帖讲得透彻", "4.6");
		shadowOf(e).clickMenuItem(R.id.action_submit);
		back(a, e);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(info(list, 1).startsWith("字帖讲得透彻（5）"));
		// The new record gets id 4 after the three seeded comments; typeId is 2 here and 1 when a
		// teacher rates a student.
		JsonObject added = server.store.get("TrainClassComment", 4);
		assertEquals(2, Store.num(added, "typeId"));
		assertEquals(1, Store.num(added, "studentId"));
		assertEquals(2, Store.num(added, "teacherId"));

		row(list, 0).findViewById(R.id.tvCommentInfo).performClick();
		TrainCommentEditActivity edit = start(TrainCommentEditActivity.class, started(a));
		assertEquals("编辑对老师评价", edit.getTitle().toString());
		assertEquals("5", ((EditText) edit.findViewById(R.id.editScore)).getText().toString());
		fill(edit, "讲解细致", "4");
		shadowOf(edit).clickMenuItem(R.id.action_submit);
		back(a, edit);
		assertTrue(info(list, 0).startsWith("讲解细致（4）"));
		assertEquals("讲解细致", Store.str(server.store.get("TrainClassComment", 1), "comments"));
		// The edit updates record 1 in place, so the table still holds four rows.
		assertEquals(4, server.store.rows("TrainClassComment").size());

		row(list, 1).findViewById(R.id.btnDel).performClick();
		confirm("确定删除吗？");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertNull(server.store.get("TrainClassComment", 4));
	}

	@Test
	public void teacherRatesAPickedStudent() {
		TrainCommentActivity a = comments("teacher", "train_comment_student");
		assertEquals("对学生们的评价", a.getTitle().toString());
		ListView list = rows(a, R.id.lvTrainComment, 1);
		assertEquals("【王小明】笔画有进步（4）2016-03-12 12:10", info(list, 0));
		TrainCommentEditActivity e = add(a);
		assertEquals("新增对学生评价", e.getTitle().toString());
		e.findViewById(R.id.btnStudentName).performClick();
		// Picker item 1 is the second student, user id 3, which the stored record carries as
		// studentId.
		shadowOf(dialog("选择学生")).clickOnItem(1);
		assertEquals("张小红", ((EditText) e.findViewById(R.id.editStudentName)).getText().toString());
		fill(e, "结构还需加强", "3");
		shadowOf(e).clickMenuItem(R.id.action_submit);
		back(a, e);
		assertTrue(info(list, 1).startsWith("【张小红】结构还需加强（3）"));
		JsonObject added = server.store.get("TrainClassComment", 4);
		assertEquals(1, Store.num(added, "typeId"));
		assertEquals(3, Store.num(added, "studentId"));
		assertEquals(2, Store.num(added, "teacherId"));
	}

	@Test
	public void incompleteRatingsAreRefusedAndAFailedDeleteIsReported() {
		TrainCommentActivity a = comments("teacher", "train_comment_student");
		ListView list = rows(a, R.id.lvTrainComment, 1);
		TrainCommentEditActivity e = add(a);
		// Checks run in a fixed order, student, text, empty score, then range; each refusal keeps
		// the screen open and the store at three rows.
		assertEquals("学生不能为空", submit(e));
		e.findViewById(R.id.btnStudentName).performClick();
		shadowOf(dialog("选择学生")).clickOnItem(0);
		assertEquals("评价不能为空", submit(e));
		fill(e, "认真", "");
		assertEquals("评分不能为空", submit(e));
		fill(e, "认真", "-1");
		assertEquals("评分太低了（不能小于零）。", submit(e));
		assertFalse(e.isFinishing());
		assertEquals(3, server.store.rows("TrainClassComment").size());

		// Removing record 2 from the store first makes the later delete fail, so the list keeps
		// its row and an alert reports the failure.
		server.store.del("TrainClassComment", 2);
		row(list, 0).findViewById(R.id.btnDel).performClick();
		confirm("确定删除吗？");
		assertEquals("删除失败", String.valueOf(shadowOf(dialog("提示")).getMessage()));
		assertEquals(1, list.getAdapter().getCount());
	}
}
