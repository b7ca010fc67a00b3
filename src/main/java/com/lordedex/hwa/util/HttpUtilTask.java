/*
 * Runs one HTTP request off the UI thread and reports back on it. onPreExecute shows a modal
 * progress dialog when tips is non-empty. doInBackground takes the first HttpUtilReq, keeps it in
 * req, and dispatches on its action code. Each branch returns an HttpUtilRes whose status is 0
 * with the body as data, or 1 with the exception. onPostExecute closes the dialog, alerts on
 * connection errors, and routes the result to the request's listener. Every request carries any
 * stored token and moduleId preferences as headers.
 */
package com.lordedex.hwa.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/*网络访问任务类
 */
public class HttpUtilTask extends AsyncTask<HttpUtilReq, String, HttpUtilRes> {
	/**
	 * Created only when tips is non-empty; the other callbacks check it for null before using it.
	 */
	private ProgressDialog progressDialog = null;
	private Context context = null;
	private String tips = null;
	/**
	 * Set in doInBackground and read in onPostExecute to reach the listener.
	 */
	private HttpUtilReq req = null;
	
	/**
	 * Action codes that HttpUtil stores in requests and doInBackground switches on.
	 */
	public final static int GET = 0;      //请求类型：GET
	public final static int POST = 1;     //请求类型：POST
	public final static int UPLOAD = 2;   //请求类型：UPLOAD
	public final static int DOWNLOAD = 3; //请求类型：DOWNLOAD
	
	public HttpUtilTask(Context context, String tips){
		this.context = context;
		this.tips = tips;
	}
	
	/**
	 * Base of 60000 ms, multiplied by the minute argument of getHttpClient.
	 */
	private static final int REQUEST_TIMEOUT = 60 * 1000;//每分钟的请求超时（毫秒）  
    private static final int SO_TIMEOUT = 60 * 1000;     //每分钟的等待数据超时（毫秒）  
  
    /**
     * Builds a new client for each call. For example, getHttpClient(3) sets 180000 ms for both
     * connect and socket timeouts; GET and POST pass 1, while upload and download pass 3.
     */
    public HttpClient getHttpClient(int minute) {  
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT * minute);  
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT * minute);  
        HttpClient client = new DefaultHttpClient(httpParams);  
        return client;  
    }
    
	@Override
	protected void onPreExecute() {
		if(!Utils.isEmpty(tips)){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(tips);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else{
			progressDialog = null;
		}
	}

	@Override
	protected HttpUtilRes doInBackground(HttpUtilReq... params) {
		HttpUtilRes res = null;
		// Only the first request is used.
		req = params[0];
		//进行网络访问
		switch(req.getAction()){
		case GET:
			res = doGet(req.getUrl());
			break;
		case POST:
			res = doPost(req.getUrl(), req.getParams());
			break;
		case UPLOAD:
			res = doUpload(req.getUrl(), req.getParams(), req.getFileName());
			break;
		case DOWNLOAD:
			res = doDownload(req.getUrl(), req.getFileName());
			break;
		}
		return res;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		if(progressDialog != null){
			progressDialog.setMessage(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(HttpUtilRes res) {
		// The dialog is dismissed before the callback runs, so the listener can show its own
		// dialogs.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		HttpUtilListener listener = req.getListener();
		if(res != null && listener != null){
			switch(res.getStatus()){
			case 0:
				listener.onFinish(res.getData());
				break;
			case 1:
				Exception ex = res.getException();
				// A negative network type produces the no-network message; otherwise the message
				// names the connected network type. onError still runs after the alert.
				if(Utils.isConnectError(ex)){
					int networkType = Utils.getNetworkType(context);
					String tip = null;
					if(networkType < 0){
						tip = "手机没连接网络，未能连接到服务器。";
					} else{
						String typeName = Utils.getNetworkTypeName(networkType);
						tip = typeName + "已连接，但未能连接到服务器。请联系书法e学宝客服。";
					}
					Utils.alert(context, "提示", tip);
				}
				listener.onError(ex);
				break;
			}
		}
	}

	/**
	 * Headers are added only for non-empty values from the default shared preferences.
	 */
	private void addToken(HttpRequest httpRequest){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String token = pref.getString("token", "");
		if(!Utils.isEmpty(token)) httpRequest.addHeader("token", token);
		String moduleId = pref.getString("moduleId", "");
		if(!Utils.isEmpty(moduleId)) httpRequest.addHeader("moduleId", moduleId);
	}
	
	private HttpUtilRes doGet(String url){
		HttpUtilRes res = new HttpUtilRes();
		try {
			HttpGet httpGet = new HttpGet(url);
			addToken(httpGet);
			HttpClient httpClient = getHttpClient(1);
			HttpResponse httpResponse = httpClient.execute(httpGet);
            // A status other than 200 is turned into an exception with the status line as its
            // message, so the catch below reports it as status 1.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                	String response = EntityUtils.toString(entity, "UTF-8");
                	res.setStatus(0);
                	res.setData(response);
                }
            }
			else throw new Exception(httpResponse.getStatusLine().toString());
		} catch (Exception ex) {
			Log.e("HttpUtilTask", ex.getMessage(), ex);
			res.setStatus(1);
			// data holds the error message, and the exception is kept for onError.
			res.setData(ex.getMessage());
			res.setException(ex);
		}
		return res;
	}
	
	private HttpUtilRes doPost(String url, List<NameValuePair> params){
		HttpUtilRes res = new HttpUtilRes();
		try {
			HttpPost httpPost = new HttpPost(url);
			addToken(httpPost);
			HttpClient httpClient = getHttpClient(1);
			// A body is attached only when there are params; otherwise the POST is sent empty.
			if(params != null && params.size() > 0){
	            HttpEntity pEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
	            httpPost.setEntity(pEntity);
			}
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                	String response = EntityUtils.toString(entity, "UTF-8");
                	res.setStatus(0);
                	res.setData(response);
                }
            }
            else throw new Exception(httpResponse.getStatusLine().toString());
		} catch (Exception ex) {
			Log.e("HttpUtil", ex.getMessage(), ex);
			res.setStatus(1);
			res.setData(ex.getMessage());
			res.setException(ex);
		}
		return res;
	}
	
	private HttpUtilRes doUpload(String url, List<NameValuePair> params, String fileName){
		HttpUtilRes res = new HttpUtilRes();
		try {
			// Each param becomes a UTF-8 text part. The file goes in as the "fileData" part only
			// if it exists, so a missing file still sends the text fields.
			MultipartEntity me = new MultipartEntity();
			if(params != null && params.size() > 0){
				for(NameValuePair param : params){
					String key = param.getName();
					String val = param.getValue();
					me.addPart(key, new StringBody(val, Charset.forName(HTTP.UTF_8)));
				}
			}
			File file = new File(fileName);
			if(file.exists()){
				FileBody fileBody = new FileBody(file);
				me.addPart("fileData", fileBody);
			}
			HttpPost httpPost = new HttpPost(url);
			addToken(httpPost);
			httpPost.setEntity(me);
			HttpClient httpClient = getHttpClient(3);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                	String response = EntityUtils.toString(entity, "UTF-8");
                	res.setStatus(0);
                	res.setData(response);
                }
            }
            else throw new Exception(httpResponse.getStatusLine().toString());
		} catch (Exception ex) {
			Log.e("HttpUtilTask", ex.getMessage(), ex);
			res.setStatus(1);
			res.setData(ex.getMessage());
			res.setException(ex);
		}
		return res;
	}
	
	private HttpUtilRes doDownload(String url, String fileName){
		HttpUtilRes res = new HttpUtilRes();
		try {
			HttpGet httpGet = new HttpGet(url);
			addToken(httpGet);
			HttpClient httpClient = getHttpClient(3);
			HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	HttpEntity entity = httpResponse.getEntity();
                // Only a streaming entity is written to disk.
                if (entity != null && entity.isStreaming()) {
                	InputStream in = null;
                	FileOutputStream out = null;
                	try {
						in = entity.getContent();
						File f = new File(fileName);
						// Commons IO opens the target and creates missing parent directories.
						out = FileUtils.openOutputStream(f);
						byte[] buff = new byte[1024];
						int totalCnt = 0;
						while(true){
							// Copies in 1024-byte chunks until read returns -1, counting the bytes
							// written.
							int cnt = in.read(buff, 0, buff.length);
							if(cnt == -1) break;
							totalCnt += cnt;
							out.write(buff, 0, cnt);
						}
						// A zero-byte body deletes the empty file and throws, so it is reported as
						// status 1; success reports data "true".
						if(totalCnt > 0){
		                	res.setStatus(0);
		                	res.setData("true");
						} else {
							FileUtils.deleteQuietly(f);
							throw new Exception("内容长度为零\r\nURL=" + url); 
						}
					} catch (Exception ex) {
						throw ex;
					} finally{
						// The finally block closes both streams whether the copy succeeded or
						// threw.
						if(in != null) in.close();
						if(out != null) out.close();
					}
                }
            }
            else throw new Exception(httpResponse.getStatusLine().toString());
	    } catch (Exception ex) {
			Log.e("HttpUtilTask", ex.getMessage(), ex);
			res.setStatus(1);
			res.setData(ex.getMessage());
			res.setException(ex);
		}
		return res;
	}
}
