/*
 * Serializable wrapper around one category's list of NewsIntro entries, so the whole list is
 * written and read as one cached object.
 */
package com.fm1039.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个类别的新闻列表，按类别缓存
 */
public class NewsIntroList implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<NewsIntro> newsIntroList;

	public ArrayList<NewsIntro> getNewsIntroList() {
		return newsIntroList;
	}

	public void setNewsIntroList(ArrayList<NewsIntro> newsIntroList) {
		this.newsIntroList = newsIntroList;
	}
}
