/*
 * Covers the student's enrolment module: a list of classes filtered by state and by a city and a
 * font keyword, and a detail screen for one class. The detail loads its lessons and teacher card
 * on a tap, shows student comments below, and has a join button whose label and enrolled count
 * flip as the student enrols and cancels. Several tests first edit the stub server's store so the
 * screens meet missing fields, an empty comment table or a full class.
 */
package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordedex.hwa.R;

import org.junit.Test;

public class TrainClassStudentActivityTest extends TrainTest {

	private String name(ListView list, int position) {
		return ((TrainClass) list.getAdapter().getItem(position)).getName();
	}

	private String info(TrainClassStudentDetailActivity a) {
		return ((TextView) a.findViewById(R.id.trainClassInfoDetail)).getText().toString();
	}

	/** Opens the details of the enrolling class with this name. */
	private TrainClassStudentDetailActivity detail(String className) {
		return detail(module("student", "train_student", TrainClassStudentActivity.class), className);
	}

	/**
	 * Finds the class by name rather than by position, so row order does not matter; a name that
	 * is not found fails the test with that name.
	 */
	private TrainClassStudentDetailActivity detail(TrainClassStudentActivity a, String className) {
		ListView list = rows(a, R.id.lvTrainClassState23, 3);
		for (int i = 0; i < 3; i++) {
			if (name(list, i).equals(className)) return tap(a, list, i, TrainClassStudentDetailActivity.class);
		}
		throw new AssertionError(className);
	}

	@Test
	public void findClassByStateCityAndKeyword() {
		TrainClassStudentActivity a = module("student", "train_student", TrainClassStudentActivity.class);
		ListView list = rows(a, R.id.lvTrainClassState23, 3);
		((RadioButton) a.findViewById(R.id.navMenuItemTC23Publish)).setChecked(true);
		rows(a, R.id.lvTrainClassState23, 1);
		assertEquals("草书研修班", name(list, 0));
		((RadioButton) a.findViewById(R.id.navMenuItemTC23Signin)).setChecked(true);
		rows(a, R.id.lvTrainClassState23, 3);
		((EditText) a.findViewById(R.id.txSearchCityTCS23)).setText("上海");
		a.findViewById(R.id.btnSearchTCS23).performClick();
		// City alone leaves two rows and city plus font one; clearing the city and searching
		// another font finds a different single class, so an empty city field filters nothing.
		rows(a, R.id.lvTrainClassState23, 2);
		((EditText) a.findViewById(R.id.txSearchFontTCS23)).setText("楷书");
		a.findViewById(R.id.btnSearchTCS23).performClick();
		rows(a, R.id.lvTrainClassState23, 1);
		assertEquals("楷书暑期班", name(list, 0));
		((EditText) a.findViewById(R.id.txSearchCityTCS23)).setText("");
		((EditText) a.findViewById(R.id.txSearchFontTCS23)).setText("隶书");
		a.findViewById(R.id.btnSearchTCS23).performClick();
		rows(a, R.id.lvTrainClassState23, 1);
		assertEquals("隶书周末班", name(list, 0));
	}

	@Test
	public void searchPassesOverClassesWithoutAddressOrName() {
		// Removing class 3's address and class 4's name makes the search meet absent fields; it
		// must pass over them and still find the one match.
		server.store.get("TrainClass", 3).remove("hostAddress");
		server.store.get("TrainClass", 4).remove("name");
		TrainClassStudentActivity a = module("student", "train_student", TrainClassStudentActivity.class);
		ListView list = rows(a, R.id.lvTrainClassState23, 3);
		((EditText) a.findViewById(R.id.txSearchCityTCS23)).setText("上海");
		((EditText) a.findViewById(R.id.txSearchFontTCS23)).setText("楷书");
		a.findViewById(R.id.btnSearchTCS23).performClick();
		rows(a, R.id.lvTrainClassState23, 1);
		assertEquals("楷书暑期班", name(list, 0));
	}

	@Test
	public void classDetailsWithLessonsTeacherAndComments() {
		TrainClassStudentDetailActivity a = detail("隶书周末班");
		waitFor(() -> info(a).contains("已报名学生数：1"));
		assertTrue(info(a).contains("曹全碑"));
		TextView lessons = (TextView) a.findViewById(R.id.trainClassLessonInfo);
		lessons.performClick();
		waitFor(() -> lessons.getText().toString().contains("课次2：2016-07-10 14:00-16:00"));
		TextView teacher = (TextView) a.findViewById(R.id.trainClassTeacherInfo);
		teacher.performClick();
		waitFor(() -> teacher.getText().toString().contains("姓名：李书文"));
		assertTrue(teacher.getText().toString().contains("简介：书法教师，擅长楷书"));
		TextView comments = (TextView) a.findViewById(R.id.trainClassTeacherComment);
		waitFor(() -> comments.getVisibility() == View.VISIBLE);
		String text = comments.getText().toString();
		// Each student comment shows name, time, text and score, students keep their order, and
		// the teacher's comment on a student must not appear.
		assertTrue(text, text.contains("王小明（2016-03-12 12:00）:\n讲解细致，示范清楚（5分）"));
		assertTrue(text, text.indexOf("王小明") < text.indexOf("张小红"));
		assertFalse(text, text.contains("笔画有进步"));
	}

	@Test
	public void teacherWithoutBirthdayDescriptionOrIcon() {
		JsonObject t = server.store.get("User", 2);
		t.remove("birthday");
		t.remove("description");
		t.remove("icon");
		TextView teacher = (TextView) detail("隶书周末班").findViewById(R.id.trainClassTeacherInfo);
		teacher.performClick();
		waitFor(() -> teacher.getText().toString().contains("姓名：李书文"));
		// With birthday, description and icon removed from the teacher's record, the card still
		// shows the name and just leaves out the description line.
		assertFalse(teacher.getText().toString().contains("简介"));
	}

	@Test
	public void enrolAndCancel() {
		TrainClassStudentDetailActivity a = detail("隶书周末班");
		TextView join = (TextView) a.findViewById(R.id.btnStudentJoin);
		waitFor(() -> join.getVisibility() == View.VISIBLE);
		assertEquals("报名", join.getText().toString());
		join.performClick();
		confirm("你确定要报名吗？");
		waitFor(() -> info(a).contains("已报名学生数：2"));
		// After joining, the info text starts with the enrolled marker and the count goes from 1
		// to 2; cancelling removes both again.
		assertTrue(info(a).startsWith("已报名"));
		assertEquals("取消报名", join.getText().toString());
		join.performClick();
		confirm("你确定要取消报名吗？");
		waitFor(() -> info(a).contains("已报名学生数：1"));
		assertFalse(info(a).startsWith("已报名"));
		assertEquals("报名", join.getText().toString());
	}

	@Test
	public void fullClassUntimedLessonsAndNoComments() {
		server.store.rows("TrainClassComment").clear();
		TrainClassStudentActivity a = module("student", "train_student", TrainClassStudentActivity.class);
		TrainClassStudentDetailActivity full = detail(a, "篆书精品班");
		waitFor(() -> info(full).contains("已报名学生数：1"));
		// With one student enrolled this class already reads as full, and its join button is gone.
		assertTrue(info(full).startsWith("已报满"));
		assertEquals(View.GONE, full.findViewById(R.id.btnStudentJoin).getVisibility());
		TrainClassStudentDetailActivity untimed = detail(a, "楷书暑期班");
		waitFor(() -> info(untimed).contains("已报名学生数：0"));
		assertFalse(info(untimed).startsWith("已报满"));
		TextView lessons = (TextView) untimed.findViewById(R.id.trainClassLessonInfo);
		lessons.performClick();
		// An untimed class lists no lesson times, only the lesson count and an untimed note.
		waitFor(() -> lessons.getText().toString().contains("共2课次，不限时间。"));
		untimed.findViewById(R.id.trainClassTeacherInfo).performClick();
		TextView comments = (TextView) untimed.findViewById(R.id.trainClassTeacherComment);
		waitFor(() -> comments.getVisibility() == View.VISIBLE);
		// With the comment table cleared the block still appears, holding its heading and a none
		// marker.
		assertEquals("学生评价\n\n无", comments.getText().toString().trim());
	}
}
