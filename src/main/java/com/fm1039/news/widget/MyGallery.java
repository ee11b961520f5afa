/*
 * Gallery subclass with only the XML-inflation constructor, used for the main screen's sliding
 * news.
 */
package com.fm1039.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页滑动图片新闻的Gallery
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
