/*
 * Drives the reward module's class list through its plain, summary and detail views, each
 * redrawing the same rows with more text, then checks that tapping a row here starts no further
 * screen.
 */
package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioButton;

import com.lordedex.hwa.R;

import org.junit.Test;

public class TrainClassActivityTest extends TrainTest {

	private String info(ListView list, int position) {
		return text(row(list, position), R.id.trainClassInfo);
	}

	@Test
	public void classListInEachFormAndRewardOpensNothing() {
		TrainClassActivity a = module("student", "train_reward", TrainClassActivity.class);
		assertEquals("按培训班管理奖励卡", a.getTitle().toString());
		ListView list = rows(a, R.id.lvTrainClass, 2);
		assertEquals("李书文 固定时间 楷书入门班", info(list, 0));
		assertEquals("李书文 不限时间 行书网络班", info(list, 1));
		((RadioButton) a.findViewById(R.id.navMenuItemTCSummary)).setChecked(true);
		// Choosing a view reloads the rows asynchronously, so the test waits for the summary text
		// instead of reading it at once.
		waitFor(() -> info(list, 0).contains("课程：楷书"));
		assertTrue(info(list, 0).contains("开始时间：2016-03-05 09:00"));
		((RadioButton) a.findViewById(R.id.navMenuItemTCDetail)).setChecked(true);
		waitFor(() -> info(list, 0).contains("学生最大数：20"));
		assertTrue(info(list, 0).contains("描述：每周六上午上课"));
		list.performItemClick(row(list, 0), 0, 0);
		// Idling the main looper runs any posted click work before the check that nothing was
		// started.
		shadowOf(a.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
