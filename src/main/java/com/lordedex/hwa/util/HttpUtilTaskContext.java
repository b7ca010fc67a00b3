/*
 * Bundles what a queued request needs: the context for dialogs and preferences, the progress tip,
 * and the HttpUtilReq. HttpUtil builds one per call and passes it to the task manager.
 */
package com.lordedex.hwa.util;

import android.content.Context;

/* 网络访问上下文
 */
public class HttpUtilTaskContext {
	private Context context;     //上下文
	private String tips;         //加载提示
	private HttpUtilReq req;     //请求对象
	
	public HttpUtilTaskContext(){
	}
	/**
	 * An empty tips value means no progress dialog is shown.
	 */
	public HttpUtilTaskContext(Context context, String tips, HttpUtilReq req){
		this.context = context;
		this.tips = tips;
		this.req = req;
	}
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public HttpUtilReq getReq() {
		return req;
	}
	public void setReq(HttpUtilReq req) {
		this.req = req;
	}
}
