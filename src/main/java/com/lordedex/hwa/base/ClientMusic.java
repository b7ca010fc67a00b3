/*
 * Holds one background music record with an id, name, content string and last-modified date,
 * stored as set with no checks.
 */
package com.lordedex.hwa.base;

import java.io.Serializable;
import java.util.Date;

/**
 * 终端背景音乐
 */
public class ClientMusic implements Serializable{
	/**
	 * Fixed at 1, so changes to the fields still let older serialized forms load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 音乐文件
	 */
	private String content;
	/**
	 * 最近修改日期
	 */
	private Date lastModified;
	
	/**
	 * An unset id reads as 0.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
