/*
 * Pairs one page's rows, of any element type, with a separate total count; nothing ties total to
 * rows.size().
 */
package com.lordedex.hwa.base;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据
 */
public class PageData<T> implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 当前页数据
	 */
	private List<T> rows;
	/**
	 * 总记录数
	 */
	private int total;
	
	public List<T> getRows() {
		return rows;
	}
	public void setRows(List<T> rows) {
		this.rows = rows;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
