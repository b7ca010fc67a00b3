/*
 * Tests the lesson content grid, opened either from a class and its lessons or from the learn
 * module's lesson list with its sign-in filters. The textbook, copybook, video and material tabs
 * reload one grid; textbook and copybook cells download their page and open the image viewer on
 * the local file, a video cell opens the player with a server path, and material cells open only
 * pictures. Two tests check a blank cell and a reply that arrives after its tab was left.
 */
package com.lordedex.hwa.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lordedex.hwa.R;

import java.io.File;

import org.junit.Test;

public class TrainLearnLessonContentActivityTest extends TrainTest {

	private String cell(GridView grid, int position) {
		return text(row(grid, position), R.id.lessonContentItemText);
	}

	/** Chooses a tab and waits for its cells, the first showing this text. */
	private GridView tab(TrainLearnLessonContentActivity<?> a, int tab, int count, String first) {
		((RadioButton) a.findViewById(tab)).setChecked(true);
		GridView grid = (GridView) a.findViewById(R.id.gvTrainLearnLessonContent);
		// Waiting on both the count and the first cell's text tells the new tab's rows from the
		// old ones, since two tabs can have the same count.
		waitFor(() -> grid.getAdapter().getCount() == count && cell(grid, 0).equals(first));
		return grid;
	}

	/** Taps a cell and returns what it started. */
	private Intent open(TrainLearnLessonContentActivity<?> a, GridView grid, int position) {
		grid.performItemClick(row(grid, position), position, position);
		// Returns null when the tap started nothing; tests use this for cells that open no screen.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The content of the first class's second lesson, through the class list. */
	private TrainLearnLessonContentActivity<?> lesson() {
		TrainClassActivity a = module("student", "train_learn", TrainClassActivity.class);
		TrainLessonActivity lessons = tap(a, rows(a, R.id.lvTrainClass, 2), 0, TrainLessonActivity.class);
		return tap(lessons, rows(lessons, R.id.lvTrainClassLesson, 3), 1, TrainLearnLessonContentActivity.class);
	}

	@Test
	public void studyALessonThroughTheClassList() {
		TrainLearnLessonContentActivity<?> c = lesson();
		GridView grid = rows(c, R.id.gvTrainLearnLessonContent, 2);
		assertEquals("楷书教程 12", cell(grid, 0));
		Intent image = open(c, grid, 0);
		assertEquals(TrainLearnLessonImageActivity.class.getName(), image.getComponent().getClassName());
		String page = image.getStringExtra("fileName");
		assertTrue(page.endsWith("tb12.png"));
		// The intent carries the file name before the download ends, so the test waits until that
		// file matches the stub's source file in length.
		waitFor(() -> new File(page).length() == new File("stubs/server/files/tb12.png").length());
		tab(c, R.id.navMenuItemTLLContentCopybook, 2, "颜勤礼碑 3");
		assertTrue(open(c, grid, 1).getStringExtra("fileName").endsWith("cb_zi.png"));
		tab(c, R.id.navMenuItemTLLContentVideo, 1, "永字八法 永");
		Intent video = open(c, grid, 0);
		assertEquals(TrainLearnLessonVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("/hw/fileService/download/v_yong.mp4.action", video.getStringExtra("imageUrl"));
		tab(c, R.id.navMenuItemTLLContentDatum, 3, "楷书笔画表 图片");
		assertEquals(TrainLearnLessonImageActivity.class.getName(), open(c, grid, 0).getComponent().getClassName());
		// material that is no picture opens nothing
		assertEquals("课程讲义 文档", cell(grid, 1));
		assertNull(open(c, grid, 1));
		assertNull(open(c, grid, 2));
	}

	@Test
	public void aCellWithoutContentOpensNoEarlierCellsFile() {
		server.store.get("TrainLessonTextbook", 3).addProperty("content", "");
		TrainLearnLessonContentActivity<?> c = lesson();
		GridView grid = rows(c, R.id.gvTrainLearnLessonContent, 2);
		// The second, blank cell is drawn into the first cell's view and must start an intent with
		// no file name, so none of the earlier cell's content leaks through.
		View cell = grid.getAdapter().getView(1, row(grid, 0), grid);
		grid.performItemClick(cell, 1, 1);
		assertNull(shadowOf(c).getNextStartedActivity().getStringExtra("fileName"));
	}

	@Test
	public void aReplyForATabLeftMeanwhileIsDropped() {
		// The video request's handler returns null, so only the copybook reply arrives, and it
		// arrives after the video tab is chosen.
		server.on("trainLessonVideoService/findWithNameByLessonId", r -> null);
		TrainLearnLessonContentActivity<?> c = lesson();
		GridView grid = rows(c, R.id.gvTrainLearnLessonContent, 2);
		((RadioButton) c.findViewById(R.id.navMenuItemTLLContentCopybook)).setChecked(true);
		((RadioButton) c.findViewById(R.id.navMenuItemTLLContentVideo)).setChecked(true);
		settle();
		// the copybook reply came while the video tab was chosen: it is no video to play
		assertNull(open(c, grid, 0));
	}

	@Test
	public void studyALessonThroughTheLessonList() {
		TrainLearnActivity a = module("student", "train_learn", TrainLearnActivity.class);
		ListView classes = rows(a, R.id.lvTrainClassState41, 2);
		assertTrue(text(row(classes, 0), R.id.trainClassInfo).contains("主办地点：北京市海淀区中关村大街1号"));
		TrainLearnLessonActivity lessons = tap(a, classes, 0, TrainLearnLessonActivity.class);
		ListView list = rows(lessons, R.id.lvTrainLearnLesson, 3);
		assertTrue(text(row(list, 0), R.id.trainClassSigninInfo).contains("签到状态：出勤"));
		assertTrue(text(row(list, 1), R.id.trainClassSigninInfo).contains("签到状态：未签到"));
		((RadioButton) lessons.findViewById(R.id.navMenuItemTLLSigninCompleted)).setChecked(true);
		rows(lessons, R.id.lvTrainLearnLesson, 1);
		((RadioButton) lessons.findViewById(R.id.navMenuItemTLLSigninNotCompleted)).setChecked(true);
		// The first lesson is signed, so the not-completed filter leaves lessons 2 and 3, and row
		// 0 is lesson 2, whose second textbook cell is page 13.
		rows(lessons, R.id.lvTrainLearnLesson, 2);
		TrainLearnLessonContentActivity<?> c = tap(lessons, list, 0, TrainLearnLessonContentActivity.class);
		GridView grid = rows(c, R.id.gvTrainLearnLessonContent, 2);
		assertEquals("楷书教程 13", cell(grid, 1));
		tab(c, R.id.navMenuItemTLLContentDatum, 3, "楷书笔画表 图片");
	}
}
