/*
 * Shows one news article: the NEWS_TITLE extra appears at once, then a background task fetches the
 * detail for NEWS_ID and on success replaces title and time and loads the HTML body into the
 * WebView. The ViewSwitcher moves to its next child only after a successful reply, so a failed or
 * false-status reply leaves the first child showing. Pause and resume are reported to StatService.
 */
package com.fm1039.news.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.fm1039.news.R;
import com.fm1039.news.net.AppNetApi;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情：标题、时间和正文，正文字体大小取设置中的SHOW_TEXT_SIZE
 */
public class NewsDetailActivity extends Activity {
	// 与SettingActivity中的顺序一致：大号、中号、小号
	private static final TextSize[] TEXT_SIZES = { TextSize.LARGER, TextSize.NORMAL, TextSize.SMALLER };
	private TextView tvTitle;
	private TextView tvTime;
	private ViewSwitcher viewSwitcher;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		tvTitle = (TextView) findViewById(R.id.tv_news_detail_title);
		tvTime = (TextView) findViewById(R.id.tv_news_detail_time);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.vs_news_detail_viewswitcher);
		webView = (WebView) findViewById(R.id.wv_news_detail_webview);
		// The stored index picks from TEXT_SIZES and must be 0, 1 or 2; with nothing stored it is
		// 1, the normal size.
		int size = getSharedPreferences("config", Context.MODE_PRIVATE).getInt("SHOW_TEXT_SIZE", 1);
		webView.getSettings().setTextSize(TEXT_SIZES[size]);
		tvTitle.setText(getIntent().getStringExtra("NEWS_TITLE"));
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				return AppNetApi.getNewsDetail(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getBoolean("status")) {
						// Fields arrive URL-encoded inside the JSON and are decoded before
						// display.
						tvTitle.setText(URLDecoder.decode(obj.getString("title")));
						tvTime.setText(URLDecoder.decode(obj.getString("time")));
						// A null base URL loads the decoded HTML as inline text in utf-8.
						webView.loadDataWithBaseURL(null, URLDecoder.decode(obj.getString("content")), "text/html", "utf-8", null);
						viewSwitcher.showNext();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(getIntent().getStringExtra("NEWS_ID"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
