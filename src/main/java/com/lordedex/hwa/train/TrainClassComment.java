/*
 * Holds one evaluation of a training class, linking the class, a student and a teacher by int ids
 * alongside their names, with a comment text, a score and a date.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 培训班评价
 */
public class TrainClassComment implements Serializable{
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
	 * 评价类型ID
	 */
	private int typeId;
	/**
	 * 评价类型名称
	 */
	private String typeName;
	/**
	 * 学生用户ID
	 */
	private int studentId;
	/**
	 * 学生姓名
	 */
	private String studentName;
	/**
	 * 教师用户ID
	 */
	private int teacherId;
	/**
	 * 教师姓名
	 */
	private String teacherName;
	/**
	 * 评语
	 */
	private String comments;
	/**
	 * 评分
	 */
	private int score;
	/**
	 * 评价日期
	 */
	private Date commentDate;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The class is referenced only by its int id; no class object is kept here.
	 */
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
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
	/**
	 * The student id and name are set independently, so one can change without the other.
	 */
	public int getStudentId() {
		return studentId;
	}
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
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
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	/**
	 * The score is a plain int with no range check; it reads 0 until set.
	 */
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getCommentDate() {
		return commentDate;
	}
	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}
}
