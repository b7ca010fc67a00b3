/*
 * Serializable bean for one skill rating: a current flag, the review date, and the font and level
 * names. It has no id or user id of its own.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户技能
 */
public class UserSkill implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 当前标志
	 */
	private int currFlag;
	/**
	 * 评定日期
	 */
	private Date reviewDate;
	/**
	 * 字体名称
	 */
	private String fontName;
	/**
	 * 级别名称
	 */
	private String levelName;
	
	/**
	 * currFlag is a raw int; its values are not defined in this class.
	 */
	public int getCurrFlag() {
		return currFlag;
	}
	public void setCurrFlag(int currFlag) {
		this.currFlag = currFlag;
	}
	public Date getReviewDate() {
		return reviewDate;
	}
	public void setReviewDate(Date reviewDate) {
		this.reviewDate = reviewDate;
	}
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
}
