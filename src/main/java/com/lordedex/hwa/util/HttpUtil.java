/*
 * Gives static entry points for GET, POST, multipart upload and file download. Each one fills an
 * HttpUtilReq with an HttpUtilTask action code, the full URL, any params or file name, and the
 * listener. It then wraps that request with the context and progress tips in an
 * HttpUtilTaskContext and hands it to the HttpUtilTaskManager singleton. Results arrive later
 * through the listener.
 */
package com.lordedex.hwa.util;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/*网络访问类
 */
public class HttpUtil {
	/**
	 * Prefix for every request path. It is read at each call, so changing it affects later
	 * requests only.
	 */
	public static String SERVER_HOST = "";
	//GET请求
	public static void doGet(Context context, String tips, String url, HttpUtilListener listener){
		HttpUtilReq req = new HttpUtilReq();
		req.setAction(HttpUtilTask.GET);
		req.setUrl(SERVER_HOST + url);
		req.setListener(listener);
		HttpUtilTaskContext taskContext = new HttpUtilTaskContext(context, tips, req);
		HttpUtilTaskManager.getInstance().addTask(taskContext);
	}
	//POST请求
	public static void doPost(Context context, String tips, String url, List<NameValuePair> params, HttpUtilListener listener){
		HttpUtilReq req = new HttpUtilReq();
		req.setAction(HttpUtilTask.POST);
		req.setUrl(SERVER_HOST + url);
		req.setParams(params);
		req.setListener(listener);
		HttpUtilTaskContext taskContext = new HttpUtilTaskContext(context, tips, req);
		HttpUtilTaskManager.getInstance().addTask(taskContext);
	}
	//文件上传
	public static void doUpload(Context context, String tips, String url, List<NameValuePair> params, String fileName, HttpUtilListener listener){
		HttpUtilReq req = new HttpUtilReq();
		req.setAction(HttpUtilTask.UPLOAD);
		req.setUrl(SERVER_HOST + url);
		req.setParams(params);
		req.setFileName(fileName);
		req.setListener(listener);
		HttpUtilTaskContext taskContext = new HttpUtilTaskContext(context, tips, req);
		HttpUtilTaskManager.getInstance().addTask(taskContext);
	}
	//文件下载
	public static void doDownload(Context context, String tips, String url, String fileName, HttpUtilListener listener){
		HttpUtilReq req = new HttpUtilReq();
		req.setAction(HttpUtilTask.DOWNLOAD);
		req.setUrl(SERVER_HOST + url);
		req.setFileName(fileName);
		req.setListener(listener);
		HttpUtilTaskContext taskContext = new HttpUtilTaskContext(context, tips, req);
		HttpUtilTaskManager.getInstance().addTask(taskContext);
	}	
}
