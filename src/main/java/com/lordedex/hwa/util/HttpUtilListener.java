/*
 * Callbacks for one request: the response body, or the failure.
 */
package com.lordedex.hwa.util;

public interface HttpUtilListener {
	//完成时行为
	public void onFinish(String response);
	//错误时行为
	public void onError(Exception ex);
}
