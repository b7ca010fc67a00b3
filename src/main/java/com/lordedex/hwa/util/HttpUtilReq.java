/*
 * Mutable request bean that bundles an action code, a url, form parameters, an optional file name
 * and the listener that receives the result.
 */
package com.lordedex.hwa.util;

import java.util.List;

import org.apache.http.NameValuePair;

/* 网络请求对象
 */
public class HttpUtilReq {
	private int action;                  //请求类型
	private String url;                  //请求地址
	private List<NameValuePair> params;  //请求参数
	private String fileName;             //上传或下载的文件
	private HttpUtilListener listener;   //结果监听
	
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public List<NameValuePair> getParams() {
		return params;
	}
	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it show up
	 * in the request.
	 */
	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public HttpUtilListener getListener() {
		return listener;
	}
	public void setListener(HttpUtilListener listener) {
		this.listener = listener;
	}
}
