/*
 * Serializable bean for one entry in a member card's account: the charge date, an account name, an
 * operation type held as an id plus a name, the amount, a remark and the user's name. It has no id
 * of its own.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 会员卡账目
 */
public class MemberCardAccount implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 记账日期
	 */
	private Date chargeDate;
	/**
	 * 账目名称
	 */
	private String accountName;
	/**
	 * 操作类型ID
	 */
	private int operateId;
	/**
	 * 操作类型名称
	 */
	private String operateName;
	/**
	 * 金额
	 */
	private BigDecimal chargeValue;
	/**
	 * 备注
	 */
	private String description;
	/**
	 * 用户姓名
	 */
	private String userName;
	
	public Date getChargeDate() {
		return chargeDate;
	}
	public void setChargeDate(Date chargeDate) {
		this.chargeDate = chargeDate;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public int getOperateId() {
		return operateId;
	}
	/**
	 * setOperateId and setOperateName are independent, so nothing keeps the name matching the id;
	 * an unset id reads 0.
	 */
	public void setOperateId(int operateId) {
		this.operateId = operateId;
	}
	public String getOperateName() {
		return operateName;
	}
	public void setOperateName(String operateName) {
		this.operateName = operateName;
	}
	public BigDecimal getChargeValue() {
		return chargeValue;
	}
	/**
	 * The amount is held as a BigDecimal and is null until set.
	 */
	public void setChargeValue(BigDecimal chargeValue) {
		this.chargeValue = chargeValue;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
