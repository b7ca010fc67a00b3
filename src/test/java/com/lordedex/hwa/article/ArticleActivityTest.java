/*
 * Tests the article library. ArticleActivity lists one level of categories and articles in a grid,
 * ArticleDetailActivity shows one article, and its image, video and document previews open a
 * zoomable viewer, a video player or a view intent for the file. openLibrary logs in, picks the
 * library on the home menu's more tab and starts it. grid waits for the level's dialog to close
 * and every cell to be laid out before cells are read. colour samples a bitmap's middle pixel to
 * tell the shown drawables apart. Touch sends multi-finger gestures through the window to the
 * ImageViewEx. Downloads are checked by file content and length: a cached file is reused until the
 * article's lastModified changes.
 */
package com.lordedex.hwa.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordedex.hwa.AppTest;
import com.lordedex.hwa.ImageViewEx;
import com.lordedex.hwa.MainActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.train.TrainLearnLessonImageActivity;
import com.lordedex.hwa.train.TrainLearnLessonVideoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

public class ArticleActivityTest extends AppTest {

	/** Logs in and opens the library from the home menu (更多 / 书法文库). */
	private ArticleActivity openLibrary() {
		MainActivity main = login("student", "123456");
		ListView menu = (ListView) main.findViewById(R.id.mainMenu);
		waitFor(() -> menu.getAdapter().getCount() > 0);
		((RadioButton) main.findViewById(R.id.navItemMore)).setChecked(true);
		shadowOf(menu).performItemClick(0);
		// The library is started by hand from the intent that the menu click launched.
		return grid(start(ArticleActivity.class, started(main)));
	}

	/** Waits until the level's reply has been handled and the grid is laid out. */
	private ArticleActivity grid(ArticleActivity a) {
		// Only the latest dialog is checked, so this relies on a loading dialog having been shown
		// for this level.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		GridView gv = (GridView) a.findViewById(R.id.gvArticle);
		// The grid creates a child view only for each laid-out cell; equal counts mean every item
		// has one, which cell and text rely on.
		waitFor(() -> gv.getChildCount() == gv.getCount());
		return a;
	}

	private View cell(Activity a, int position) {
		// getChildAt counts visible children, which match adapter positions only while the grid is
		// not scrolled.
		return ((GridView) a.findViewById(R.id.gvArticle)).getChildAt(position);
	}

	private String text(Activity a, int position) {
		return ((TextView) cell(a, position).findViewById(R.id.itemText)).getText().toString();
	}

	/** The colour in the middle of what an ImageView shows, once it shows something. */
	private int colour(ImageView iv) {
		// Images are set some time after the cell or screen appears, so the bitmap is read only
		// once a drawable is there.
		waitFor(() -> iv.getDrawable() != null);
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// Alpha is masked off, so the result compares with the 0xRRGGBB constants in the tests.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	private Intent tap(Activity a, int position) {
		GridView gv = (GridView) a.findViewById(R.id.gvArticle);
		// The click goes to the grid's item listener, which starts the next screen or the file
		// viewer.
		shadowOf(gv).performItemClick(position);
		return started(a);
	}

	/** Opens the detail of the article at that position of the library's root. */
	private ArticleDetailActivity detail(ArticleActivity library, int position) {
		return start(ArticleDetailActivity.class, tap(library, position));
	}

	private ImageView preview(Activity detail) {
		return (ImageView) detail.findViewById(R.id.ivArticleDetailImg);
	}

	/** Touches the image viewer through its window, as fingers do. */
	private static class Touch {
		final Activity a;
		final ImageViewEx view;
		/**
		 * One downTime is shared by all events sent through this Touch, so they form one gesture.
		 */
		final long down = SystemClock.uptimeMillis();
		final float cx, cy;

		/**
		 * The centre is taken from the image's parent rather than the image, because the image
		 * itself moves and resizes while zoomed.
		 */
		Touch(Activity a) {
			this.a = a;
			view = (ImageViewEx) a.findViewById(R.id.lessonContentDetailImage);
			View parent = (View) view.getParent();
			int[] loc = new int[2];
			parent.getLocationInWindow(loc);
			cx = loc[0] + parent.getWidth() / 2f;
			cy = loc[1] + parent.getHeight() / 2f;
		}

		void send(int action, float... xy) {
			// xy holds one x,y pair per finger, and each finger's pointer id is its index.
			int n = xy.length / 2;
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
			for (int i = 0; i < n; i++) {
				props[i] = new MotionEvent.PointerProperties();
				props[i].id = i;
				props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
				coords[i] = new MotionEvent.PointerCoords();
				coords[i].x = xy[2 * i];
				coords[i].y = xy[2 * i + 1];
			}
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0,
					0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
			// Dispatching through the activity sends the event down the window's view tree, as a
			// real touch would be.
			a.dispatchTouchEvent(e);
			// obtain takes the event from a pool; recycle hands it back once it has been
			// dispatched.
			e.recycle();
		}

		/** Two fingers around the middle, their distance going from one length to another. */
		void pinch(float from, float to) {
			// The second finger's down action is POINTER_DOWN with pointer index 1 in the index
			// bits: 5 | (1 << 8) = 261.
			int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			send(MotionEvent.ACTION_DOWN, cx - from / 2, cy);
			send(second, cx - from / 2, cy, cx + from / 2, cy);
			send(MotionEvent.ACTION_MOVE, cx - to / 2, cy, cx + to / 2, cy);
			// Swapping POINTER_DOWN for POINTER_UP keeps the index bits: 261 - 5 + 6 = 262, the
			// second finger lifting.
			send(second - MotionEvent.ACTION_POINTER_DOWN + MotionEvent.ACTION_POINTER_UP, cx - to / 2, cy, cx + to / 2, cy);
			send(MotionEvent.ACTION_UP, cx - to / 2, cy);
		}
	}

	@Test
	public void browseCategoriesByLevel() {
		ArticleActivity root = openLibrary();
		assertEquals("书法文库", root.getTitle().toString());
		// The root holds five items: two categories followed by three articles.
		assertEquals(5, ((GridView) root.findViewById(R.id.gvArticle)).getCount());
		String[] titles = { "楷书", "行书", "九成宫醴泉铭", "楷书入门", "永字八法" };
		// The expected middle colour of each cell's icon, in grid order.
		int[] icons = { 0xE6B422, 0xE6B422, 0xA0785A, 0x2E6FD8, 0xD83A2E };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(root, i));
			assertEquals(icons[i], colour((ImageView) cell(root, i).findViewById(R.id.itemImage)));
		}
		ArticleActivity kaishu = grid(start(ArticleActivity.class, tap(root, 0)));
		// Each level's title is its parent's title and the tapped name joined by a backslash.
		assertEquals("书法文库\\楷书", kaishu.getTitle().toString());
		assertEquals("颜体", text(kaishu, 0));
		assertEquals("多宝塔碑", text(kaishu, 1));
		// an image without its own icon shows the "img" drawable
		assertEquals(0x2EA84A, colour((ImageView) cell(kaishu, 1).findViewById(R.id.itemImage)));
		ArticleActivity yanti = grid(start(ArticleActivity.class, tap(kaishu, 0)));
		assertEquals("书法文库\\楷书\\颜体", yanti.getTitle().toString());
		assertEquals("颜勤礼碑", text(yanti, 0));
		// The second category has no children, so its level shows an empty grid.
		ArticleActivity empty = grid(start(ArticleActivity.class, tap(root, 1)));
		assertEquals("书法文库\\行书", empty.getTitle().toString());
		assertEquals(0, ((GridView) empty.findViewById(R.id.gvArticle)).getCount());
	}

	@Test
	public void recycledCellShowsTheNewArticleAndOpensNoEarlierFile() {
		// Article 3's content is emptied, making it the video without content bound below.
		server.store.get("Article", 3).addProperty("content", "");
		ArticleActivity root = openLibrary();
		GridView gv = (GridView) root.findViewById(R.id.gvArticle);
		// the video without content bound into the image article's cell
		View v = gv.getAdapter().getView(4, cell(root, 2), gv);
		assertEquals(0xD83A2E, colour((ImageView) v.findViewById(R.id.itemImage)));
		// The click must use position 4's data: no fileName extra shows that nothing from the
		// earlier article is carried over.
		gv.performItemClick(v, 4, 4);
		assertFalse(started(root).hasExtra("fileName"));
	}

	@Test
	public void detailShowsTitleDescriptionAndPreview() {
		ArticleActivity root = openLibrary();
		String[] html = { "<h2>九成宫醴泉铭</h2><h3>欧阳询楷书代表作</h3>", "<h2>楷书入门</h2><h3>楷书基本笔画讲义</h3>",
				"<h2>永字八法</h2><h3>八种基本笔画示范</h3>" };
		// the downloaded image (not its icon), the doc and the video drawables
		int[] previews = { 0x5A3C1E, 0x2E6FD8, 0xD83A2E };
		for (int i = 0; i < 3; i++) {
			// Articles sit at positions 2 to 4 of the root, after the two categories.
			ArticleDetailActivity d = detail(root, i + 2);
			// The description is checked as the data last given to loadDataWithBaseURL.
			assertEquals(html[i], shadowOf((android.webkit.WebView) d.findViewById(R.id.wvArticleDetailInfo)).getLastLoadDataWithBaseURL().data);
			assertEquals(previews[i], colour(preview(d)));
		}
		// comment is consumed and does nothing
		ArticleDetailActivity d = detail(root, 2);
		// clickMenuItem returns true when the item was handled, even though nothing is started.
		assertTrue(shadowOf(d).clickMenuItem(R.id.action_comment));
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void imagePreviewOpensZoomableViewer() {
		ArticleDetailActivity d = detail(openLibrary(), 2);
		// The preview is clicked only after the downloaded image is shown.
		colour(preview(d));
		preview(d).performClick();
		Intent i = started(d);
		assertEquals(TrainLearnLessonImageActivity.class.getName(), i.getComponent().getClassName());
		TrainLearnLessonImageActivity viewer = start(TrainLearnLessonImageActivity.class, i);
		assertEquals("图片", viewer.getTitle().toString());
		Touch t = new Touch(viewer);
		assertEquals(0x5A3C1E, colour(t.view));
		int w = t.view.getWidth();
		// Spreading the fingers from 100 to 200 pixels apart makes the view wider.
		t.pinch(100, 200);
		assertTrue(t.view.getWidth() > w);
		// Offsets are measured from the view's position after the zoom.
		int left = t.view.getLeft(), top = t.view.getTop();
		// the image follows the finger at each move
		t.send(MotionEvent.ACTION_DOWN, t.cx, t.cy);
		// Each move shifts the view by exactly the finger's offset, so after step 2 it is 30
		// pixels right and 40 down.
		for (int step = 1; step <= 2; step++) {
			t.send(MotionEvent.ACTION_MOVE, t.cx + 15 * step, t.cy + 20 * step);
			assertEquals(left + 15 * step, t.view.getLeft());
			assertEquals(top + 20 * step, t.view.getTop());
		}
		t.send(MotionEvent.ACTION_UP, t.cx + 30, t.cy + 40);
		// zooming stops past three times the bitmap's width
		int last = 0;
		// Pinching is repeated until the width stops changing, which is where zooming hits its
		// limit.
		while (last != t.view.getWidth()) {
			last = t.view.getWidth();
			t.pinch(100, 200);
		}
		Bitmap b = ((BitmapDrawable) t.view.getDrawable()).getBitmap();
		assertTrue(last > 3 * b.getWidth() && last < 6 * b.getWidth());
		// zoomed out below the screen, it grows back to where it was laid out
		Touch small = new Touch(start(TrainLearnLessonImageActivity.class, i));
		int[] first = { small.view.getLeft(), small.view.getTop(), small.view.getRight(), small.view.getBottom() };
		// Pinching from 200 to 100 pixels shrinks the view below its laid-out width.
		small.pinch(200, 100);
		assertTrue(small.view.getWidth() < first[2] - first[0]);
		// The return to the laid-out bounds is waited for, since it may happen over several
		// frames.
		waitFor(() -> small.view.getLeft() == first[0] && small.view.getTop() == first[1]
				&& small.view.getRight() == first[2] && small.view.getBottom() == first[3]);
	}

	@Test
	public void videoPreviewOpensPlayerThatDownloadsWhenChanged() throws Exception {
		ArticleDetailActivity d = detail(openLibrary(), 4);
		preview(d).performClick();
		Intent i = started(d);
		assertEquals(TrainLearnLessonVideoActivity.class.getName(), i.getComponent().getClassName());
		// fileName names the local file the player plays and downloads into.
		String fileName = i.getStringExtra("fileName");
		TrainLearnLessonVideoActivity player = start(TrainLearnLessonVideoActivity.class, i);
		ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.lessonContentDetailVideo));
		// The player starts only once the download has finished.
		waitFor(() -> video.getCurrentVideoState() == ShadowVideoView.START);
		assertEquals(fileName, video.getVideoPath());
		// The file holds the stub server's content: 13 ASCII characters, so 13 bytes.
		assertEquals("VIDEO-yongzi\n", new String(Files.readAllBytes(new File(fileName).toPath()), "UTF-8"));
		player.findViewById(R.id.videoPause).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		player.findViewById(R.id.videoPlay).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.videoReplay).performClick();
		// Replay suspends the video and then resumes it.
		assertEquals(ShadowVideoView.SUSPEND, video.getPrevVideoState());
		assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
		// The file is shrunk to 3 bytes, and the download button must fetch the 13-byte file again
		// and restart playback.
		Files.write(new File(fileName).toPath(), "old".getBytes());
		player.findViewById(R.id.videoDownload).performClick();
		waitFor(() -> video.getCurrentVideoState() == ShadowVideoView.START);
		assertEquals(13, new File(fileName).length());
		// unchanged: the next visit plays the cached file; changed on the server: it downloads again
		Files.write(new File(fileName).toPath(), "cached".getBytes());
		TrainLearnLessonVideoActivity cached = start(TrainLearnLessonVideoActivity.class, i);
		assertEquals(ShadowVideoView.START, shadowOf((android.widget.VideoView) cached.findViewById(R.id.lessonContentDetailVideo)).getCurrentVideoState());
		assertEquals(6, new File(fileName).length());
		// Moving lastModified forward by 60000 ms makes the player treat the server's file as
		// newer and replace the 6-byte cached one.
		i.putExtra("lastModified", i.getLongExtra("lastModified", 0) + 60000);
		TrainLearnLessonVideoActivity again = start(TrainLearnLessonVideoActivity.class, i);
		ShadowVideoView video2 = shadowOf((android.widget.VideoView) again.findViewById(R.id.lessonContentDetailVideo));
		waitFor(() -> video2.getCurrentVideoState() == ShadowVideoView.START);
		assertEquals(13, new File(fileName).length());
	}

	@Test
	public void documentPreviewDownloadsOnlyWhenChangedAndOpensViewer() throws Exception {
		ArticleActivity root = openLibrary();
		ArticleDetailActivity d = detail(root, 3);
		preview(d).performClick();
		Intent view = started(d);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
		// The viewer is granted read access to the content Uri.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The document is handed over through a content Uri in the app's files authority rather
		// than as a file Uri.
		assertEquals("content://com.lordedex.hwa.files/external/article_kaishu.doc", view.getData().toString());
		File file = new File(com.lordedex.hwa.util.Utils.toFileName("article_kaishu.doc"));
		assertEquals("楷书入门\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// unchanged: opened from the cache at once, without a download
		Files.write(file.toPath(), "cached".getBytes());
		preview(d).performClick();
		// The view intent is started right away, and the 6-byte cached content stays untouched.
		assertNotNull(shadowOf(d).getNextStartedActivity());
		assertEquals(6, file.length());
		// changed on the server: the next visit downloads it again
		server.store.get("Article", 2).addProperty("lastModified", "2016-01-01 10:00");
		// Reopening the root from its own intent reloads the level, so the detail screen gets the
		// new lastModified.
		ArticleDetailActivity again = detail(grid(start(ArticleActivity.class, root.getIntent())), 3);
		preview(again).performClick();
		started(again);
		// A length other than 6 means the document was downloaded again.
		assertFalse(file.length() == 6);
	}
}
