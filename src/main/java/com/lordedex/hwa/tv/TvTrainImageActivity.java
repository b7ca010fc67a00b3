/*
 * Shows one locally stored image in an ImageViewEx sized to the window's visible area. onCreate
 * reads only the fileName extra and loads the file if it already exists on disk, with no download.
 * onDestroy releases the ImageLoader.
 */
package com.lordedex.hwa.tv;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.lordedex.hwa.ImageViewEx;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.io.File;

public class TvTrainImageActivity extends TvBaseActivity {
	private ImageViewEx imgViewEx;
	private ImageLoader il;
	private String fileName;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_tv_train_image);
            
            //获取窗口可见区域
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            imgViewEx = (ImageViewEx) findViewById(R.id.lessonContentDetailImage);
            imgViewEx.setActivity(this);
            
            //获取从上个页面传来的参数
            Intent intent = getIntent();
            fileName = intent.getExtras().getString("fileName");
            
            // Example: a visible frame with right 1920 and bottom 1080 gives w = 1920 and h = 1080
            // - 77 = 1003.
            int w = frame.right;
            //frame.bottom：可见区域底部的像素
            int h = frame.bottom - 77;
            il = new ImageLoader(this, w, h, true);
            
            if (!Utils.isEmpty(fileName)) {
		        File tmp = new File(fileName);
				
				if (tmp.exists()) {
					il.loadFile(imgViewEx, fileName);
				}
            }

            // The view gets the same w and h as the loader, so both work to one target size.
            imgViewEx.setScreen(w, h);
        } catch (Exception ex) {
        	Log.e("TvTrainImageActivity", ex.getMessage(), ex);
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// il stays null if onCreate threw before creating it.
			if (il != null) {
				il.clearEx();
			}
		} catch (Exception ex) {
			Log.e("TvTrainImageActivity", ex.getMessage(), ex);
		}
	}
}
