/*
 * Shows one image full screen from the local file whose path arrives in the "fileName" extra. It
 * measures the window's visible frame and builds an ImageLoader sized to that width and to that
 * height less 50 pixels. It then loads the file only if it exists and gives the ImageViewEx the
 * same size. Nothing is downloaded here, since "imageUrl" and the content extra are never read.
 * The loader is released in onDestroy.
 */
package com.lordedex.hwa.train;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.ImageViewEx;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.io.File;

public class TrainLearnLessonImageActivity extends BaseActivity {

	private ImageViewEx imgViewEx;
	private ImageLoader il;
	private String fileName;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_learn_lesson_image);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			imgViewEx = (ImageViewEx) findViewById(R.id.lessonContentDetailImage);
			imgViewEx.setActivity(this);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			fileName = bundle.getString("fileName");
			// The lesson content grid sets no "title" and gets this default; the work editor sets one.
			setTitle(bundle.getString("title", "图片"));
			int w = frame.right;
			// Takes 50 pixels off the bottom edge of the visible frame; for example, a frame
			// bottom of 1920 gives h = 1870.
			int h = frame.bottom - 50;
			il = new ImageLoader(this, w, h, true);
			// An empty name or a missing file leaves the view blank with no error shown.
			if (!Utils.isEmpty(fileName)) {
				File file = new File(fileName);
				if (file.exists()) {
					il.loadFile(imgViewEx, fileName);
				}
			}
			// Must use the same w and h as the loader, so that the view's scaling matches the
			// decoded bitmap size.
			imgViewEx.setScreen(w, h);
		} catch (Exception ex) {
			Log.e("TrainLearnLessonImageActivity", ex.getMessage(), ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonImageActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (il != null) {
				il.clearEx();
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonImageActivity", ex.getMessage(), ex);
		}
	}
}
