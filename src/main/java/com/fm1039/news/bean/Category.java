/*
 * Serializable news category pairing the server's board id with its display name, stored inside
 * NewsCategory.
 */
package com.fm1039.news.bean;

import java.io.Serializable;

/**
 * 新闻类别
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	public int bordid;
	public String bordName;

	public Category(int bordid, String bordName) {
		this.bordid = bordid;
		this.bordName = bordName;
	}
}
