/*
 * Binds NewsIntro rows into news_intro_list_item views for a list. Each row shows the title, the
 * intro text and an image that BitmapManager fills in asynchronously, starting from the loading
 * placeholder decoded once in the constructor. Positions double as item ids.
 */
package com.fm1039.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1039.news.R;
import com.fm1039.news.bean.NewsIntro;
import com.fm1039.news.engine.BitmapManager;

import java.util.ArrayList;

/**
 * 新闻列表的Adapter；标题控件的tag是该行的NewsIntro
 */
public class NewsIntroAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewsIntro> newsIntros;
	private Bitmap defaultBmp;
	private BitmapManager bmpManager;

	public NewsIntroAdapter(Context context, ArrayList<NewsIntro> newsIntros) {
		this.context = context;
		this.newsIntros = newsIntros;
		defaultBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_img_loading);
		bmpManager = new BitmapManager(defaultBmp);
	}

	@Override
	public int getCount() {
		return newsIntros.size();
	}

	@Override
	public Object getItem(int position) {
		return newsIntros.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated only when the list offers no recycled view; a recycled row is fully rebound
			// below, image included.
			view = View.inflate(context, R.layout.news_intro_list_item, null);
		}
		NewsIntro intro = newsIntros.get(position);
		TextView title = (TextView) view.findViewById(R.id.tv_news_intro_title);
		title.setText(intro.getTitle());
		title.setTag(intro);
		((TextView) view.findViewById(R.id.tv_news_intro_intro)).setText(intro.getItro());
		// loadBitmap tags the image view with this URL, so a late download for the row's previous
		// item is ignored after recycling.
		bmpManager.loadBitmap(intro.getImg(), (ImageView) view.findViewById(R.id.iv_news_intro_image), defaultBmp);
		return view;
	}
}
