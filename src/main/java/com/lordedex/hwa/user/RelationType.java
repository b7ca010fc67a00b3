/*
 * Plain serializable bean pairing a relation type's int id with its name; when unset, id reads 0
 * and name reads null.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;

/**
 * 关系类型
 */
public class RelationType implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 名称
	 */
	private String name;
	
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
}
