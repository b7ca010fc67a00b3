/*
 * Holds one training class record: its type, course, teacher, dates, host, publisher, counts and
 * state. Each value sits in its own field with a getter and setter, and no method checks or
 * derives anything. Ints start at 0 and references start as null.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 培训班
 */
public class TrainClass implements Serializable{
	/**
	 * Fixed at 1 so that adding or removing fields keeps old serialized forms readable; fields
	 * missing from a stream take their defaults.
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
	 * 类型ID
	 */
	private int typeId;
	/**
	 * 类型名称
	 */
	private String typeName;
	/**
	 * 课程名称
	 */
	private String courseName;
	/**
	 * 教师用户ID
	 */
	private int teacherId;
	/**
	 * 教师姓名
	 */
	private String teacherName;
	/**
	 * 描述
	 */
	private String description;
	/**
	 * 开始日期
	 */
	private Date beginDate;
	/**
	 * 结束日期
	 */
	private Date endDate;
	/**
	 * 主办人姓名
	 */
	private String hostUserName;
	/**
	 * 上课地址
	 */
	private String hostAddress;
	/**
	 * 发布人姓名
	 */
	private String publishUserName;
	/**
	 * 发布日期
	 */
	private Date publishDate;
	/**
	 * 最少批改次数
	 */
	private int leastCorrectCount;
	/**
	 * 奖励卡兑换数量
	 */
	private int rewardCardExchangeCount;
	/**
	 * 最多学生数
	 */
	private int studentMaxCount;
	/**
	 * 状态ID
	 */
	private int stateId;
	/**
	 * 状态名称
	 */
	private String stateName;
	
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
	 * typeId and typeName are separate fields, so setting one leaves the other unchanged; callers
	 * must set both to keep them in step.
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
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	/**
	 * teacherId and teacherName are likewise stored apart, with no link between them.
	 */
	public int getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Returns the stored Date object itself, so a caller that changes it changes this record too.
	 */
	public Date getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}
	/**
	 * Nothing compares endDate with beginDate, so any pair of dates, or nulls, is accepted.
	 */
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getHostUserName() {
		return hostUserName;
	}
	public void setHostUserName(String hostUserName) {
		this.hostUserName = hostUserName;
	}
	public String getHostAddress() {
		return hostAddress;
	}
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
	public String getPublishUserName() {
		return publishUserName;
	}
	public void setPublishUserName(String publishUserName) {
		this.publishUserName = publishUserName;
	}
	public Date getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
	/**
	 * These counts are plain ints with no range checks; an unset count reads as 0, which cannot be
	 * told apart from a real 0.
	 */
	public int getLeastCorrectCount() {
		return leastCorrectCount;
	}
	public void setLeastCorrectCount(int leastCorrectCount) {
		this.leastCorrectCount = leastCorrectCount;
	}
	public int getRewardCardExchangeCount() {
		return rewardCardExchangeCount;
	}
	public void setRewardCardExchangeCount(int rewardCardExchangeCount) {
		this.rewardCardExchangeCount = rewardCardExchangeCount;
	}
	public int getStudentMaxCount() {
		return studentMaxCount;
	}
	public void setStudentMaxCount(int studentMaxCount) {
		this.studentMaxCount = studentMaxCount;
	}
	/**
	 * stateId and stateName are kept apart like the type pair, so both must be set together.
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
}
