/*
 * Reaches the teacher's roll call by tapping the first class in the look module and then one of
 * its lessons, and checks how sign-in records are shown and marked. While a lesson is running each
 * student row carries operate buttons; marking leave or absence passes a confirmation, recolours
 * that record's html and hides that row's buttons, while an ended lesson shows coloured records
 * and no buttons.
 */
package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.lordedex.hwa.R;

import org.junit.Test;

public class TrainClassLookActivityTest extends TrainTest {

	/** The teacher's roll call of a lesson of the first class. */
	private TrainClassLookActivity rollCall(int lessonRow) {
		TrainClassActivity a = module("teacher", "train_look", TrainClassActivity.class);
		ListView classes = rows(a, R.id.lvTrainClass, 2);
		assertEquals("楷书入门班", ((TrainClass) classes.getAdapter().getItem(0)).getName());
		TrainLessonActivity lessons = tap(a, classes, 0, TrainLessonActivity.class);
		assertEquals("楷书入门班的课次", lessons.getTitle().toString());
		ListView list = rows(lessons, R.id.lvTrainClassLesson, 3);
		// Row 1 is the second lesson, still in progress, so lessonRow 1 opens a roll call with
		// buttons and lessonRow 0 opens the ended first lesson.
		assertTrue(text(row(list, 1), R.id.trainLessonInfo).contains("课次2：2016-03-12 09:00-11:00，上课中"));
		return tap(lessons, list, lessonRow, TrainClassLookActivity.class);
	}

	private String html(ListView list, int position) {
		// Renders the adapter's item with the adapter's own static makeHtml, so colours are
		// checked in the markup rather than in styled views.
		return TrainClassLookAdapter.makeHtml((TrainClassSignin) list.getAdapter().getItem(position));
	}

	@Test
	public void teacherMarksAStudent() {
		TrainClassLookActivity a = rollCall(1);
		ListView list = rows(a, R.id.lvTrainClassLook, 2);
		assertEquals("王小明", text(row(list, 0), R.id.trainClassSigninInfo));
		assertEquals("张小红", text(row(list, 1), R.id.trainClassSigninInfo));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.trainClassSigninOperate).getVisibility());
		row(list, 1).findViewById(R.id.btnSigninAskLeave).performClick();
		confirm("确认【张小红】请假吗？");
		waitFor(() -> html(list, 1).contains("<font color='#FFC90E'>请假</font>"));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.trainClassSigninOperate).getVisibility());
		row(list, 0).findViewById(R.id.btnSigninAbsent).performClick();
		confirm("确认【王小明】缺勤吗？");
		waitFor(() -> html(list, 0).contains("<font color='#FF0000'>缺勤</font>"));
	}

	@Test
	public void endedLessonShowsTheRecordsColouredAndNoButtons() {
		TrainClassLookActivity a = rollCall(0);
		ListView list = rows(a, R.id.lvTrainClassLook, 2);
		assertTrue(html(list, 0).contains("<font color='#22B14C'>出勤</font>&nbsp;08:55"));
		assertTrue(html(list, 1).contains("<font color='#FFC90E'>请假</font>"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.trainClassSigninOperate).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.trainClassSigninOperate).getVisibility());
	}
}
