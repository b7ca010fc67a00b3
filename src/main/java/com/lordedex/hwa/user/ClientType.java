/*
 * Holds one client type as an int id, a name and a version string.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;

/**
 * 终端类型
 */
public class ClientType implements Serializable{
	/**
	 * Fixed id so field changes keep old serialized forms readable.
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
	 * 版本号
	 */
	private String version;
	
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
	/**
	 * The version is a plain String; nothing here parses or compares it.
	 */
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
