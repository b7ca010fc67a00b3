/*
 * Serializable data holder for one copybook character attached to a lesson: ids tying together
 * lesson, copybook and copybook content, the page and character text, image file references at
 * four sizes, and a last-modified date. Fields are private with plain getters and setters and no
 * checks, so strings and the date may be null.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 课时字帖内容
 */
public class TrainLessonCopybook implements Serializable{
	/**
	 * Keeps the stream identifier fixed so serialized instances stay readable after compatible
	 * field changes; it must change when a change is incompatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 课次ID
	 */
	private int lessonId;
	/**
	 * 字帖内容ID
	 */
	private int copybookContentId;
	/**
	 * 字帖ID
	 */
	private int copybookId;
	/**
	 * 字帖名称
	 */
	private String copybookName;
	/**
	 * 页码
	 */
	private String page;
	/**
	 * 字符
	 */
	private String charactor;
	/**
	 * 小图文件
	 */
	private String smallChar;
	/**
	 * 中图文件
	 */
	private String mediumChar;
	/**
	 * 大图文件
	 */
	private String largeChar;
	/**
	 * 原始文件
	 */
	private String extraLargeChar;
	/**
	 * 最近修改日期
	 */
	private Date lastModified;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLessonId() {
		return lessonId;
	}
	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}
	public int getCopybookContentId() {
		return copybookContentId;
	}
	public void setCopybookContentId(int copybookContentId) {
		this.copybookContentId = copybookContentId;
	}
	public int getCopybookId() {
		return copybookId;
	}
	public void setCopybookId(int copybookId) {
		this.copybookId = copybookId;
	}
	public String getCopybookName() {
		return copybookName;
	}
	public void setCopybookName(String copybookName) {
		this.copybookName = copybookName;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getCharactor() {
		return charactor;
	}
	public void setCharactor(String charactor) {
		this.charactor = charactor;
	}
	public String getSmallChar() {
		return smallChar;
	}
	public void setSmallChar(String smallChar) {
		this.smallChar = smallChar;
	}
	public String getMediumChar() {
		return mediumChar;
	}
	public void setMediumChar(String mediumChar) {
		this.mediumChar = mediumChar;
	}
	public String getLargeChar() {
		return largeChar;
	}
	public void setLargeChar(String largeChar) {
		this.largeChar = largeChar;
	}
	public String getExtraLargeChar() {
		return extraLargeChar;
	}
	public void setExtraLargeChar(String extraLargeChar) {
		this.extraLargeChar = extraLargeChar;
	}
	/**
	 * Returns the stored Date itself rather than a copy, so a caller that modifies it changes this
	 * object too.
	 */
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
