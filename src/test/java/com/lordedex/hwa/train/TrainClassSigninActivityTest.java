/*
 * Tests the student sign-in screen reached through a class of the sign-in module, with its
 * per-lesson rows, its all, completed and not-completed filters and its present and leave buttons.
 * In the timed class only the current lesson offers buttons, and signing in moves it from the
 * not-completed filter to the completed one and writes a record to the stub server's store; in the
 * untimed class every lesson can be signed.
 */
package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lordedex.hwa.R;

import org.junit.Test;

public class TrainClassSigninActivityTest extends TrainTest {

	private TrainClassSigninDetailActivity lessons(int classRow) {
		TrainClassSigninActivity a = module("student", "train_signin", TrainClassSigninActivity.class);
		ListView classes = rows(a, R.id.lvTrainClassState4, 2);
		return tap(a, classes, classRow, TrainClassSigninDetailActivity.class);
	}

	/**
	 * Returns the visibility constant of the row's button bar, so tests compare it with VISIBLE or
	 * GONE.
	 */
	private int buttons(ListView list, int position) {
		return row(list, position).findViewById(R.id.trainClassSigninOperate).getVisibility();
	}

	@Test
	public void studentSignsInForTheCurrentLesson() {
		TrainClassSigninDetailActivity a = lessons(0);
		ListView list = rows(a, R.id.lvTrainClassSignin, 3);
		assertTrue(text(row(list, 0), R.id.trainClassSigninInfo).contains("签到状态：出勤"));
		assertEquals(View.GONE, buttons(list, 0));
		assertEquals(View.VISIBLE, buttons(list, 1));
		assertEquals(View.GONE, buttons(list, 2));
		((RadioButton) a.findViewById(R.id.navMenuItemTC4SigninCompleted)).setChecked(true);
		rows(a, R.id.lvTrainClassSignin, 1);
		((RadioButton) a.findViewById(R.id.navMenuItemTC4SigninNotCompleted)).setChecked(true);
		rows(a, R.id.lvTrainClassSignin, 2);
		row(list, 0).findViewById(R.id.btnSigninPresent).performClick();
		confirm("你确定要出勤吗？");
		// The not-completed filter stays in force, so signing in drops it from two rows to one as
		// the signed lesson leaves it.
		rows(a, R.id.lvTrainClassSignin, 1);
		((RadioButton) a.findViewById(R.id.navMenuItemTC4SigninAll)).setChecked(true);
		rows(a, R.id.lvTrainClassSignin, 3);
		String lesson2 = text(row(list, 1), R.id.trainClassSigninInfo);
		assertTrue(lesson2, lesson2.contains("课次：2") && lesson2.contains("签到状态：出勤"));
		assertEquals(View.GONE, buttons(list, 1));
		// Exactly one matching record shows the sign-in was written once, for lesson 2, user 1 and
		// state 1, the state the row above shows as present.
		assertEquals(1, server.store.where("TrainClassSignin", s -> s.get("lessonId").getAsInt() == 2
				&& s.get("userId").getAsInt() == 1 && s.get("stateId").getAsInt() == 1).size());
	}

	@Test
	public void untimedClassLetsEveryLessonBeSignedAndKeepsLeave() {
		TrainClassSigninDetailActivity a = lessons(1);
		ListView list = rows(a, R.id.lvTrainClassSignin, 2);
		assertEquals(View.VISIBLE, buttons(list, 0));
		assertEquals(View.VISIBLE, buttons(list, 1));
		row(list, 1).findViewById(R.id.btnSigninAskLeave).performClick();
		confirm("你确定要请假吗？");
		waitFor(() -> text(row(list, 1), R.id.trainClassSigninInfo).contains("签到状态：请假"));
		assertEquals(View.VISIBLE, buttons(list, 0));
		assertEquals(View.GONE, buttons(list, 1));
		// the record is the server's: the list loaded anew shows it too
		TrainClassSigninDetailActivity again = start(TrainClassSigninDetailActivity.class, a.getIntent());
		ListView reloaded = rows(again, R.id.lvTrainClassSignin, 2);
		assertTrue(text(row(reloaded, 1), R.id.trainClassSigninInfo).contains("签到状态：请假"));
		assertEquals(View.VISIBLE, buttons(reloaded, 0));
	}
}
