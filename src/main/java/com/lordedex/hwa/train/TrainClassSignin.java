/*
 * Flattens a sign-in and its lesson into one object. The sign-in side holds the flag, the
 * enrolment and user ids, the student name, the sign-in state and the time. The lesson side holds
 * the lesson id, class name, order, times and the lesson's state name. Every field is set
 * independently.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 培训班签到
 */
public class TrainClassSignin implements Serializable{
	/**
	 * Fixed at 1 so that field changes keep old serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 可签到标志
	 */
	private int canSignin;
	/**
	 * 报名ID
	 */
	private int studentId;
	/**
	 * 学生用户ID
	 */
	private int userId;
	/**
	 * 学生姓名
	 */
	private String studentName;
	/**
	 * 签到状态ID
	 */
	private int stateId;
	/**
	 * 签到状态名称
	 */
	private String stateName;
	/**
	 * 签到时间
	 */
	private Date signinTime;
	/**
	 * 课次ID
	 */
	private int lessonId;
	/**
	 * 培训班名称
	 */
	private String className;
	/**
	 * 课次序号
	 */
	private int lessonOrder;
	/**
	 * 开始时间
	 */
	private Date beginTime;
	/**
	 * 结束时间
	 */
	private Date endTime;
	/**
	 * 课次状态名称
	 */
	private String lessonStateName;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * canSignin is an int kept exactly as set; this class gives its values no meaning.
	 */
	public int getCanSignin() {
		return canSignin;
	}
	public void setCanSignin(int canSignin) {
		this.canSignin = canSignin;
	}
	/**
	 * studentId and userId are two distinct ids held in separate fields; neither is derived from
	 * the other, so they must not be swapped.
	 */
	public int getStudentId() {
		return studentId;
	}
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	/**
	 * This sign-in state is separate from lessonStateName, so the record carries two independent
	 * state names.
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
	/**
	 * Null until set, and the getter returns the stored Date itself, so changes by a caller show
	 * in this record.
	 */
	public Date getSigninTime() {
		return signinTime;
	}
	public void setSigninTime(Date signinTime) {
		this.signinTime = signinTime;
	}
	public int getLessonId() {
		return lessonId;
	}
	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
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
	/**
	 * beginTime and endTime belong to the lesson side and are not checked against signinTime.
	 */
	public Date getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public String getLessonStateName() {
		return lessonStateName;
	}
	public void setLessonStateName(String lessonStateName) {
		this.lessonStateName = lessonStateName;
	}
}
