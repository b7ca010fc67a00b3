/*
 * Serializable bean for one contact entry of a user: the owner's userId, a contact type held as an
 * id plus a name, and the contact value in uri as a plain string whose format is not checked.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;

/**
 * 用户联系方式
 */
public class UserContact implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 用户ID
	 */
	private int userId;
	/**
	 * 联系类型ID
	 */
	private int typeId;
	/**
	 * 联系类型名称
	 */
	private String typeName;
	/**
	 * 联系地址
	 */
	private String uri;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * typeId and typeName are set separately.
	 */
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
}
