/*
 * Bundles the outcome of an account operation as an id, a message, and a MemberCard and a
 * MemberCardAccount, each null until set.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;

/**
 * 账户操作结果
 */
public class AccountOperateInfo implements Serializable{
	/**
	 * Fixed at 1 so that field changes keep old serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 消息
	 */
	private String msg;
	/**
	 * 会员卡
	 */
	private MemberCard card;
	/**
	 * 账目
	 */
	private MemberCardAccount account;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * Both object getters return the stored references, so changes made by a caller show here.
	 */
	public MemberCard getCard() {
		return card;
	}
	public void setCard(MemberCard card) {
		this.card = card;
	}
	public MemberCardAccount getAccount() {
		return account;
	}
	public void setAccount(MemberCardAccount account) {
		this.account = account;
	}
}
