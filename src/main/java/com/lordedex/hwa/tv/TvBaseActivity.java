/*
 * Base for the TV screens. It registers each activity with ActivityCollector on creation, removes
 * it on destroy, and asks for a window without a title bar.
 */
package com.lordedex.hwa.tv;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.lordedex.hwa.ActivityCollector;

public class TvBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			ActivityCollector.addActivity(this);

			// This must run before the subclass calls setContentView, so subclasses call
			// super.onCreate first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		} catch (Exception ex) {
			Log.e("TvBaseActivity", ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {

			ActivityCollector.removeActivity(this);

		} catch (Exception ex) {
			Log.e("TvBaseActivity", ex.getMessage(), ex);
		}
	}

}
