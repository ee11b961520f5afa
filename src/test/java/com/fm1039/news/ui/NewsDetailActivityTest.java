/*
 * Tests of the news detail screen. Opening a list row must show the article's title and time and
 * load its body into the WebView through loadDataWithBaseURL. The text size chosen in settings
 * must set the WebView's text zoom for the next article. The body helper waits on the WebView
 * shadow's record of that load call.
 */
package com.fm1039.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1039.news.MainActivity;
import com.fm1039.news.NewsTestBase;
import com.fm1039.news.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class NewsDetailActivityTest extends NewsTestBase {

	private static String text(NewsDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static ShadowWebView.LoadDataWithBaseURL body(NewsDetailActivity detail) throws Exception {
		// The result is null until the WebView shadow has recorded a loadDataWithBaseURL call, so
		// waitFor returns as soon as the body has been handed over.
		return waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.wv_news_detail_webview)).getLastLoadDataWithBaseURL());
	}

	@Test
	public void rowOpensArticleWithTitleTimeAndBody() throws Exception {
		MainActivity main = launchMain();
		ListView list = main.findViewById(R.id.frame_listview_cat1);
		waitForTitles(list, 5);
		// rows: pull header, slide header, then the news
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		// Rows 0 and 1 are the two headers, so position 3 is the second news, whose title is
		// asserted.
		NewsDetailActivity detail = next(main, NewsDetailActivity.class);
		assertEquals("全市迎来今冬首场降雪", text(detail, R.id.tv_news_detail_title));
		assertTrue(body(detail).data.contains("气象台提醒市民注意出行安全。"));
		assertEquals("2012-12-19 08:11", text(detail, R.id.tv_news_detail_time));
		// With no text size saved, the zoom stays at 100.
		assertEquals(100, ((WebView) detail.findViewById(R.id.wv_news_detail_webview)).getSettings().getTextZoom());
	}

	@Test
	public void textSizeChosenInSettingsSizesTheNextBody() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_text_choose_size).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the size dialog is saved as the text-size setting, and the next detail screen
		// must use zoom 75.
		dialog.getListView().performItemClick(null, 2, 2);

		// The detail screen takes its title and news id from these intent extras.
		Intent intent = new Intent().putExtra("NEWS_TITLE", "标题").putExtra("NEWS_ID", "999");
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		assertEquals(75, ((WebView) detail.findViewById(R.id.wv_news_detail_webview)).getSettings().getTextZoom());
		// Waiting and draining the looper lets the body request finish; the title from the intent
		// must still be shown afterwards.
		Thread.sleep(500);
		shadowOf(detail.getMainLooper()).idle();
		assertEquals("标题", text(detail, R.id.tv_news_detail_title));
	}
}
