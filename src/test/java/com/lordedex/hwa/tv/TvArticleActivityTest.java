/*
 * Walks the TV article library. items waits for the library grid to hold a given number of
 * entries, title reads the heading path, and preview opens an entry's detail and clicks its
 * picture. The tests descend two category levels and show an article's HTML. They check that a row
 * reused for an article with empty content passes no file name. They also check that a preview
 * starts the image viewer, the video player or an outside document viewer, depending on the file
 * type.
 */
package com.lordedex.hwa.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Article;

import org.junit.Test;

public class TvArticleActivityTest extends TvAppTest {

	private GridView items(Activity a, int count) {
		GridView g = (GridView) a.findViewById(R.id.gvArticleContentTv);
		// Counts differ per level: five at the top, two under the first category and one below
		// that.
		waitFor(() -> g.getAdapter().getCount() == count);
		return g;
	}

	private String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tvTitleTv)).getText().toString();
	}

	/** Opens the library item at this position, then clicks the detail's preview once it shows. */
	private Intent preview(TvArticleActivity library, int position) {
		// Waiting for the five top-level entries also waits for the library to load before the
		// click.
		click(items(library, 5), position);
		TvArticleDetailActivity detail = start(TvArticleDetailActivity.class, started(library));
		ImageView image = (ImageView) detail.findViewById(R.id.ivArticleDetailImg);
		assertEquals(View.VISIBLE, image.getVisibility());
		// Clicks only once the detail picture has a drawable.
		waitFor(() -> image.getDrawable() != null);
		image.performClick();
		return started(detail);
	}

	@Test
	public void categoriesNestedLevelsAndDetail() {
		TvArticleActivity library = open(tvLogin("student", "123456"), 0, TvArticleActivity.class);
		assertEquals("书法文库", title(library));
		GridView grid = items(library, 5);
		click(grid, 0);
		TvArticleActivity kaishu = start(TvArticleActivity.class, started(library));
		// Each level adds its category name to the heading, separated by a backslash.
		assertEquals("书法文库\\楷书", title(kaishu));
		click(items(kaishu, 2), 0);
		TvArticleActivity yan = start(TvArticleActivity.class, started(kaishu));
		assertEquals("书法文库\\楷书\\颜体", title(yan));
		items(yan, 1);
		// grid still belongs to the top-level library, so item 2 there opens an article detail
		// rather than a category.
		click(grid, 2);
		TvArticleDetailActivity detail = start(TvArticleDetailActivity.class, started(library));
		String html = shadowOf((WebView) detail.findViewById(R.id.wvArticleDetailInfo)).getLastLoadDataWithBaseURL().data;
		assertEquals("<h2>九成宫醴泉铭</h2><h3>欧阳询楷书代表作</h3>", html);
	}

	@Test
	public void recycledRowForArticleWithoutContentPassesNoFile() {
		TvArticleActivity library = open(tvLogin("student", "123456"), 0, TvArticleActivity.class);
		GridView grid = items(library, 5);
		((Article) grid.getAdapter().getItem(3)).setContent("");
		View row = grid.getAdapter().getView(2, null, grid);
		grid.performItemClick(grid.getAdapter().getView(3, row, grid), 3, 3);
		assertNull(started(library).getStringExtra("fileName"));
	}

	@Test
	public void previewOpensViewerPlayerOrDocumentViewer() {
		TvArticleActivity library = open(tvLogin("student", "123456"), 0, TvArticleActivity.class);
		Intent viewer = preview(library, 2);
		assertEquals(TvTrainImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringExtra("fileName").endsWith("article_jiuchenggong.png"));
		Intent player = preview(library, 4);
		assertEquals(TvTrainVideoActivity.class.getName(), player.getComponent().getClassName());
		// A video preview passes a server download path rather than a local file name.
		assertEquals("/hw/fileService/download/article_yongzi.mp4.action", player.getStringExtra("imageUrl"));
		Intent view = preview(library, 3);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A document goes out as ACTION_VIEW with its MIME type, for another app to open.
		assertEquals("application/msword", view.getType());
		// a file:// Uri may not leave the app (targetSdkVersion 24 and up)
		assertEquals("content://com.lordedex.hwa.files/external/article_kaishu.doc", view.getDataString());
	}
}
