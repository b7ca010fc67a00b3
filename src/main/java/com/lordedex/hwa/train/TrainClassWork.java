/*
 * Holds one homework item: the class name and lesson order, the student and teacher names, a
 * state, comments, a work file string, a correction file string and a last-modified date.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 培训班作业
 */
public class TrainClassWork implements Serializable{
	/**
	 * Fixed at 1 so that field changes keep old serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 培训班名称
	 */
	private String className;
	/**
	 * 课次序号
	 */
	private int lessonOrder;
	/**
	 * 学生姓名
	 */
	private String userName;
	/**
	 * 教师姓名
	 */
	private String teacherName;
	/**
	 * 状态ID
	 */
	private int stateId;
	/**
	 * 状态名称
	 */
	private String stateName;
	/**
	 * 评语
	 */
	private String comments;
	/**
	 * 作业文件
	 */
	private String workContent;
	/**
	 * 批改文件
	 */
	private String correctContent;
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
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getLessonOrder() {
		return lessonOrder;
	}
	public void setLessonOrder(int lessonOrder) {
		this.lessonOrder = lessonOrder;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	/**
	 * stateId and stateName are separate fields, so setting one leaves the other as it was.
	 */
	public int getStateId() {
		return stateId;
	}
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	/**
	 * workContent and correctContent are two independent strings; setting either does not touch
	 * the other, and each is null until set.
	 */
	public String getWorkContent() {
		return workContent;
	}
	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}
	public String getCorrectContent() {
		return correctContent;
	}
	public void setCorrectContent(String correctContent) {
		this.correctContent = correctContent;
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
