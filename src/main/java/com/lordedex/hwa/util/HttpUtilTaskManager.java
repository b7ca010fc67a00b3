/*
 * Holds one shared instance that turns each task context into a new HttpUtilTask started with the
 * context's request.
 */
package com.lordedex.hwa.util;

/* 网络访问任务管理
 */
public class HttpUtilTaskManager {
	private static HttpUtilTaskManager instance = new HttpUtilTaskManager();
	
	public static HttpUtilTaskManager getInstance() {
		return instance;
	}
	
	//在界面线程中调用，任务依次执行
	public void addTask(HttpUtilTaskContext tc) {
		new HttpUtilTask(tc.getContext(), tc.getTips()).execute(tc.getReq());
	}
}
