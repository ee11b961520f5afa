/*
 * Binds SlideNews items into main_img_news_item views for the sliding image news, showing the
 * title and loading the picture through BitmapManager with a loading placeholder until the
 * download arrives.
 */
package com.fm1039.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1039.news.R;
import com.fm1039.news.bean.SlideNews;
import com.fm1039.news.engine.BitmapManager;

import java.util.ArrayList;

/**
 * 滑动图片新闻的Adapter
 */
public class SlideNewsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SlideNews> slideNews;
	private Bitmap defaultBmp;
	private BitmapManager bmpManager;

	public SlideNewsAdapter(Context context, ArrayList<SlideNews> slideNews) {
		this.context = context;
		this.slideNews = slideNews;
		defaultBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_img_loading);
		bmpManager = new BitmapManager(defaultBmp);
	}

	@Override
	public int getCount() {
		return slideNews.size();
	}

	@Override
	public Object getItem(int position) {
		return slideNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflating against parent with attachToRoot false keeps the layout params from the
			// item XML without adding the view twice.
			view = LayoutInflater.from(context).inflate(R.layout.main_img_news_item, parent, false);
		}
		SlideNews news = slideNews.get(position);
		((TextView) view.findViewById(R.id.tv_image_news_title)).setText(news.getTitle());
		// A null or empty image URL leaves the placeholder showing, because loadBitmap starts no
		// download for it.
		bmpManager.loadBitmap(news.getImgurl(), (ImageView) view.findViewById(R.id.iv_image_news_img), defaultBmp);
		return view;
	}
}
