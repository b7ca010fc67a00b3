/*
 * Registers each activity that extends this class with ActivityCollector when it is created and
 * removes it when destroyed, so the collector tracks live screens; an exception from the collector
 * is only logged, so it does not interrupt creation or destruction.
 */
package com.lordedex.hwa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * 基础Activity类，每个Activity继承于它。
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * 创建Activity时，将它添加入Activity收集器。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityCollector.addActivity(this);
		} catch (Exception ex) {
			Log.e("BaseActivity", ex.getMessage(), ex);
		}
	}
	
	/**
	 * 销毁Activity时，将它移除出Activity收集器。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			ActivityCollector.removeActivity(this);
		} catch (Exception ex) {
			Log.e("BaseActivity", ex.getMessage(), ex);
		}
	}

}
