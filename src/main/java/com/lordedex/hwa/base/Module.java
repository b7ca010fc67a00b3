/*
 * Describes one module as a tree node: each instance can hold a list of child modules of the same
 * type, so nesting may go to any depth.
 */
package com.lordedex.hwa.base;

import java.io.Serializable;
import java.util.List;

/**
 * 功能模块
 */
public class Module implements Serializable{
	/**
	 * Fixed version id, so changes to the fields still let older serialized forms load.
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
	 * 界面类名
	 */
	private String uri;
	/**
	 * 动作
	 */
	private String action;
	/**
	 * 子模块
	 */
	private List<Module> children;
	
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
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * Returns the stored list itself, not a copy, and null when no children were set.
	 */
	public List<Module> getChildren() {
		return children;
	}
	public void setChildren(List<Module> children) {
		this.children = children;
	}
}
