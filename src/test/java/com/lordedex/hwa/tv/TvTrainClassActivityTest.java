/*
 * Checks the student's classes on the TV. grid waits for a grid to be given an adapter holding a
 * set number of items. classes opens home tile 1 and waits for the first class's three lessons.
 * content opens lesson index 1 and switches to a content tab. The tests cover selecting a class,
 * the item count of each tab, and a reused row for an empty page. They also cover opening a
 * picture, a PDF and a video, and the player's bar.
 */
package com.lordedex.hwa.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.train.TrainClassLesson;
import com.lordedex.hwa.train.TrainLessonTextbook;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class TvTrainClassActivityTest extends TvAppTest {

	private GridView grid(Activity a, int id, int count) {
		GridView g = (GridView) a.findViewById(id);
		// The adapter may still be unset before data arrives, so the null check comes before the
		// count.
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == count);
		return g;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The student's classes; the lesson grid of the first one once it has loaded. */
	private TvTrainClassActivity classes() {
		TvTrainClassActivity classes = open(tvLogin("student", "123456"), 1, TvTrainClassActivity.class);
		grid(classes, R.id.gvTrainLessonTv, 3);
		return classes;
	}

	/** The content of lesson 2 of the first class, on the tab at this position. */
	private TvTrainContentActivity<?> content(int tab, int count) {
		TvTrainClassActivity classes = classes();
		// Lesson index 1 opens its content, whose first tab shows two items before the requested
		// tab is clicked.
		click((GridView) classes.findViewById(R.id.gvTrainLessonTv), 1);
		TvTrainContentActivity<?> content = start(TvTrainContentActivity.class, started(classes));
		grid(content, R.id.gvTrainContentTv, 2);
		click((ListView) content.findViewById(R.id.lvTrainContentTv), tab);
		grid(content, R.id.gvTrainContentTv, count);
		return content;
	}

	@Test
	public void classesThenLessonsThenContentTabs() {
		TvTrainClassActivity classes = classes();
		ListView list = (ListView) classes.findViewById(R.id.lvTrainClassTv);
		assertEquals(2, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("楷书入门班", first.getText().toString());
		// The selected class is drawn red. After class 1 is selected, the first row turns black
		// and the tip text follows the chosen class.
		assertEquals(Color.RED, first.getCurrentTextColor());
		assertEquals("每周六上午上课，从基本笔画学起", text(classes, R.id.tvTipTv));
		click(list, 1);
		grid(classes, R.id.gvTrainLessonTv, 2);
		assertEquals("随时学习，老师在线批改作业", text(classes, R.id.tvTipTv));
		assertEquals(Color.BLACK, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
		click(list, 0);
		click(grid(classes, R.id.gvTrainLessonTv, 3), 1);
		Intent next = started(classes);
		// Lesson id 2 reaches the content screen as a serialized TrainClassLesson extra.
		assertEquals(2, ((TrainClassLesson) next.getSerializableExtra("train_class_lesson")).getId());

		TvTrainContentActivity<?> content = start(TvTrainContentActivity.class, next);
		grid(content, R.id.gvTrainContentTv, 2);
		assertEquals("教材", text(content, R.id.tvContentTv));
		ListView tabs = (ListView) content.findViewById(R.id.lvTrainContentTv);
		// Item counts per tab are 2, 2, 1 and 3. Tab 0 is checked just above, so the loop starts
		// at 1 and the heading ends on the last tab's title.
		int[] counts = { 2, 2, 1, 3 };
		for (int tab = 1; tab < 4; tab++) {
			click(tabs, tab);
			grid(content, R.id.gvTrainContentTv, counts[tab]);
		}
		assertEquals("资料", text(content, R.id.tvContentTv));
	}

	@Test
	public void recycledRowForPageWithoutContentKeepsNoOtherFile() {
		TvTrainContentActivity<?> content = content(0, 2);
		GridView items = (GridView) content.findViewById(R.id.gvTrainContentTv);
		((TrainLessonTextbook) items.getAdapter().getItem(1)).setContent("");
		View row = items.getAdapter().getView(0, null, items);
		ImageView image = (ImageView) row.findViewById(R.id.lessonContentItemImage);
		waitFor(() -> image.getDrawable() != null);
		items.performItemClick(items.getAdapter().getView(1, row, items), 1, 1);
		assertNull(image.getDrawable());
		assertNull(shadowOf(content).getNextStartedActivity());
	}

	@Test
	public void pictureOpensViewerAndVideoPlays() {
		// Tab 3 holds a picture, a PDF and a video, in that order.
		TvTrainContentActivity<?> content = content(3, 3);
		GridView items = (GridView) content.findViewById(R.id.gvTrainContentTv);
		click(items, 0);
		Intent image = started(content);
		// The picture file is downloaded after the viewer intent starts, so the test waits for it
		// before opening the viewer.
		waitFor(() -> new File(image.getStringExtra("fileName")).exists());
		TvTrainImageActivity viewer = start(TvTrainImageActivity.class, image);
		assertNotNull(((ImageView) viewer.findViewById(R.id.lessonContentDetailImage)).getDrawable());

		click(items, 1);
		// The PDF goes out through a content Uri rather than a file path.
		assertEquals("content://com.lordedex.hwa.files/external/d_jiangyi.pdf", started(content).getDataString());
		click(items, 2);
		Intent video = started(content);
		assertEquals(TvTrainVideoActivity.class.getName(), video.getComponent().getClassName());
		File file = new File(video.getStringExtra("fileName"));
		TvTrainVideoActivity player = start(TvTrainVideoActivity.class, video);
		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.lessonContentDetailVideo));
		waitFor(() -> file.getPath().equals(view.getVideoPath()));
		// Calling the prepared listener directly is what starts playback.
		view.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		// Bar items: 0 plays, 1 pauses, 2 suspends then resumes, and 3 downloads the file again.
		ListView bar = (ListView) player.findViewById(R.id.lvVideoBarTv);
		click(bar, 1);
		assertEquals(ShadowVideoView.PAUSE, view.getCurrentVideoState());
		click(bar, 0);
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		click(bar, 2);
		assertEquals(ShadowVideoView.SUSPEND, view.getPrevVideoState());
		assertEquals(ShadowVideoView.RESUME, view.getCurrentVideoState());
		// download again
		assertTrue(file.delete());
		// Deleting the file first proves that item 3 fetches it anew, and the fetched file must be
		// non-empty.
		click(bar, 3);
		waitFor(file::exists);
		assertFalse(file.length() == 0);
	}
}
