/*
 * Holds one lesson of a training class: the class id, the lesson's order number, begin and end
 * times, a state name and a work count.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 培训班课次
 */
public class TrainClassLesson implements Serializable{
	/**
	 * Fixed at 1 so that field changes keep old serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 培训班ID
	 */
	private int classId;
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
	 * 状态名称
	 */
	private String stateName;
	/**
	 * 待批改作业数
	 */
	private int workCount;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	/**
	 * lessonOrder is an int stored as given; nothing checks that it is unique or in sequence
	 * within a class.
	 */
	public int getLessonOrder() {
		return lessonOrder;
	}
	public void setLessonOrder(int lessonOrder) {
		this.lessonOrder = lessonOrder;
	}
	/**
	 * Both time getters return the stored Date objects themselves, and nothing checks that begin
	 * comes before end.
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
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	/**
	 * Reads 0 until set, the same as a real count of zero.
	 */
	public int getWorkCount() {
		return workCount;
	}
	public void setWorkCount(int workCount) {
		this.workCount = workCount;
	}
}
