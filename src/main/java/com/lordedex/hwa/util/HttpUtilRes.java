/*
 * Mutable response bean holding a status code, the response text and any exception.
 */
package com.lordedex.hwa.util;

/* 网络应答对象
 */
public class HttpUtilRes {
	private int status = 0;         //状态：0成功，1错误
	private String data;            //应答内容
	private Exception exception;    //错误
	
	/**
	 * Because status starts at 0, a new instance reports success until setStatus(1) is called.
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public Exception getException() {
		return exception;
	}
	public void setException(Exception exception) {
		this.exception = exception;
	}
}
