/*
 * Holds one student of a training class as an id, a user id and a user name.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;

/**
 * 培训班学生
 */
public class TrainClassStudent implements Serializable{
	/**
	 * Fixed at 1 so that field changes keep old serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 学生用户ID
	 */
	private int userId;
	/**
	 * 学生姓名
	 */
	private String userName;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * userId is stored apart from id; neither is derived from the other.
	 */
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
