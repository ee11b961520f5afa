/*
 * Serializable wrapper holding the list of SlideNews items as one object.
 */
package com.fm1039.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 滑动图片新闻列表
 */
public class SlideNewsList implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<SlideNews> slideNewsList;

	public void setSlideNewsList(ArrayList<SlideNews> slideNewsList) {
		this.slideNewsList = slideNewsList;
	}
}
