/*
 * Serializable bean for one member card. It carries the owner's login, nick and real names, the
 * card number, level name, balance and two dates, and every field is set and read directly with no
 * checks.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 会员卡
 */
public class MemberCard implements Serializable{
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
	 * 昵称
	 */
	private String nickName;
	/**
	 * 用户姓名
	 */
	private String userName;
	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 级别名称
	 */
	private String levelName;
	/**
	 * 余额
	 */
	private BigDecimal balance;
	/**
	 * 创建日期
	 */
	private Date createDate;
	/**
	 * 激活日期
	 */
	private Date activateDate;
	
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
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	/**
	 * Balance is null until set. BigDecimal.equals also compares scale, so 1.0 and 1.00 are
	 * unequal by equals; compare amounts with compareTo.
	 */
	public BigDecimal getBalance() {
		return balance;
	}
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
	/**
	 * The date getters return the stored Date itself, not a copy, so a caller that changes it
	 * changes this card.
	 */
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Date getActivateDate() {
		return activateDate;
	}
	public void setActivateDate(Date activateDate) {
		this.activateDate = activateDate;
	}
}
