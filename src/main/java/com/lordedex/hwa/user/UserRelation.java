/*
 * Serializable bean for one related contact of a user: the owner's userId, a relation type held as
 * an id plus a name, the person's name and phone, and the id of a linked user account.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;

/**
 * 用户相关联系人
 */
public class UserRelation implements Serializable{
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
	 * 关系类型ID
	 */
	private int typeId;
	/**
	 * 关系类型名称
	 */
	private String typeName;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 关联用户ID
	 */
	private int relationUserId;
	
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * relationUserId is a primitive int, so it reads 0 when no linked account is set. Name and
	 * phone are stored separately and are not filled in from the linked user.
	 */
	public int getRelationUserId() {
		return relationUserId;
	}
	public void setRelationUserId(int relationUserId) {
		this.relationUserId = relationUserId;
	}
}
