/*
 * Holds one lesson textbook entry with a textbook name, page, content string and last-modified
 * date.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 课时教材内容
 */
public class TrainLessonTextbook implements Serializable{
	/**
	 * Fixed at 1 so that field changes keep old serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 教材名称
	 */
	private String textbookName;
	/**
	 * 页码
	 */
	private String page;
	/**
	 * 内容文件
	 */
	private String content;
	/**
	 * 最近修改日期
	 */
	private Date lastModified;
	
	public String getTextbookName() {
		return textbookName;
	}
	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}
	/**
	 * page is a String, so any text is kept as given; nothing parses it as a number.
	 */
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
