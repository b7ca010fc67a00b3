/*
 * Holds one article record as plain fields with getters and setters; nothing is checked, so values
 * are kept exactly as set, ints start at 0, and the strings and the date start as null.
 */
package com.lordedex.hwa.base;

import java.io.Serializable;
import java.util.Date;

/**
 * 文章
 */
public class Article implements Serializable{
	/**
	 * Stays fixed at 1 so that adding or removing fields keeps old serialized forms readable;
	 * fields missing from a stream take their defaults.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 类型ID
	 */
	private int typeId;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 描述
	 */
	private String description;
	/**
	 * 内容文件
	 */
	private String content;
	/**
	 * 图标文件
	 */
	private String icon;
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
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * Returns the stored Date itself, so a caller that changes it also changes this record.
	 */
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
