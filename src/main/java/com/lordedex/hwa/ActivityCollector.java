/*
 * Keeps one static list of open activities, in the order they were added, so that any code can
 * finish them all, get the newest one, or find the first phone or TV home screen still running.
 * The list stays accurate only if each activity is passed to addActivity and later to
 * removeActivity.
 */
package com.lordedex.hwa;

import android.app.Activity;

import com.lordedex.hwa.tv.TvMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity收集器
 */
public class ActivityCollector {
	private static List<Activity> activities = new ArrayList<Activity>();
	
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
	
	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}
	
	public static void finishAll() {
		// Looping over a copy means that a removeActivity call made while an activity finishes
		// cannot change the list during the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) activity.finish();
		}
		activities.clear();
	}
	
	//最近打开的Activity
	public static Activity getTop() {
		// Walks from the end, because the last item added is the newest; items that are finishing
		// are skipped.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) return activities.get(i);
		}
		return null;
	}
	
	//手机主界面
	public static Activity getRoot() {
		return find(MainActivity.class);
	}
	
	//电视主界面
	public static Activity getTvRoot() {
		return find(TvMainActivity.class);
	}
	
	private static Activity find(Class<?> cls) {
		for (Activity activity : activities) {
			if (cls.isInstance(activity) && !activity.isFinishing()) return activity;
		}
		return null;
	}
}
