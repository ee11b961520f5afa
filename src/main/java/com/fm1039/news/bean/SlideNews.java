/*
 * Serializable item for the sliding image news: newsid identifies the article, imgurl is loaded by
 * SlideNewsAdapter through BitmapManager and title is shown with it.
 */
package com.fm1039.news.bean;

import java.io.Serializable;

/**
 * 滑动图片新闻
 */
public class SlideNews implements Serializable {
	private static final long serialVersionUID = 1L;
	private String newsid;
	private String imgurl;
	private String title;

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
