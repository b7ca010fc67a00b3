/*
 * Holds one class material item: a name, a type id and type name, a content string and a
 * last-modified date, with no id field of its own.
 */
package com.lordedex.hwa.train;

import java.io.Serializable;
import java.util.Date;

/**
 * 培训班资料
 */
public class TrainClassDatum implements Serializable{
	/**
	 * Fixed at 1 so that field changes keep old serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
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
	 * 资料文件
	 */
	private String content;
	/**
	 * 最近修改日期
	 */
	private Date lastModified;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	/**
	 * typeName is stored apart from typeId and is not derived from it.
	 */
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
