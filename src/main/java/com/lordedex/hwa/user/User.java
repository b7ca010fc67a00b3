/*
 * Serializable bean for a user's profile: login and display names, an identify id, personal
 * details, register, activate and last-modified dates, and icon and portrait file names. Fields
 * are plain state with no validation, and the Date getters return the stored object, not a copy.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户
 */
public class User implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 登录名
	 */
	private String loginName;
	/**
	 * 认证ID
	 */
	private int identifyId;
	/**
	 * 昵称
	 */
	private String nickName;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 性别
	 */
	private String sex;
	/**
	 * 身份证号
	 */
	private String cardId;
	/**
	 * 生日
	 */
	private Date birthday;
	/**
	 * 描述
	 */
	private String description;
	/**
	 * 注册日期
	 */
	private Date registerDate;
	/**
	 * 激活日期
	 */
	private Date activateDate;
	/**
	 * 头像文件
	 */
	private String icon;
	/**
	 * 肖像文件
	 */
	private String portrait;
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
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	/**
	 * identifyId is a primitive, so an unset value reads 0, the same as an unset id.
	 */
	public int getIdentifyId() {
		return identifyId;
	}
	public void setIdentifyId(int identifyId) {
		this.identifyId = identifyId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	/**
	 * Service JSON with a date-only "birthday" can first go through Utils.addBirthdayTime, which
	 * appends 00:00 so that a date-time parser accepts it.
	 */
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Date getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}
	public Date getActivateDate() {
		return activateDate;
	}
	public void setActivateDate(Date activateDate) {
		this.activateDate = activateDate;
	}
	/**
	 * Icon and portrait hold file names as plain strings; nothing here checks that the files
	 * exist.
	 */
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	/**
	 * If this date is passed to ImageLoader.loadUrl as lastModified, Utils records a null as -1,
	 * so a later null still counts as unchanged.
	 */
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
