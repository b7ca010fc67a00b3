/*
 * Holds one lesson video entry with a video name, a charactor string, a content string and a
 * last-modified date.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 课时视频内容
 */
public class TrainLessonVideo implements Serializable{
	/**
	 * Fixed at 1 so that field changes keep old serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 视频名称
	 */
	private String videoName;
	/**
	 * 字符
	 */
	private String charactor;
	/**
	 * 视频文件
	 */
	private String content;
	/**
	 * 最近修改日期
	 */
	private Date lastModified;
	
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getCharactor() {
		return charactor;
	}
	public void setCharactor(String charactor) {
		this.charactor = charactor;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
