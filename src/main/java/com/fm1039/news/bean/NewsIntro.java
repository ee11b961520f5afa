/*
 * Serializable list entry for one news item holding its id, title, short intro text in itro and
 * image URL; NewsIntroAdapter shows the title, itro and the image.
 */
package com.fm1039.news.bean;

import java.io.Serializable;

/**
 * 新闻列表中的一条
 */
public class NewsIntro implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String itro;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItro() {
		return itro;
	}

	public void setItro(String itro) {
		this.itro = itro;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
