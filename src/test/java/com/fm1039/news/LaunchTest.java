/*
 * Robolectric tests of app start-up against the base class's test server: server categories name
 * the four tabs and are cached under newscategory, a newer update shows a dialog from the splash
 * screen, an unreachable server falls back to cached and then built-in categories, an offline
 * start toasts and shows a settings link that hides when connectivity returns, back asks before
 * killing the process, and screens log statistics calls.
 */
package com.fm1039.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fm1039.news.bean.Category;
import com.fm1039.news.bean.NewsCategory;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends NewsTestBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Offline is modelled as no active network, which AppContext.isNetworkConnected reads as
	 * false; online is a connected Wi-Fi network.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void launchTitlesTabsWithServerCategoriesAndCachesThem() throws Exception {
		MainActivity main = launchMain();
		assertEquals("要闻 交通 本地 财经", text(main, R.id.categorytext1) + " " + text(main, R.id.categorytext2) + " "
				+ text(main, R.id.categorytext3) + " " + text(main, R.id.categorytext4));
		// The cache keeps all six categories, including slot 5 beyond the four tabs, with board id
		// 6.
		NewsCategory cached = (NewsCategory) app().readObject("newscategory");
		assertEquals(6, cached.getCateMap().size());
		assertEquals("体育", cached.getCateMap().get(5).bordName);
		assertEquals(6, cached.getCateMap().get(5).bordid);
	}

	@Test
	public void newerVersionOnServerShowsUpdateDialogInsteadOfMain() throws Exception {
		// Raising the served subver to 2 makes the splash screen treat the update as newer, so it
		// shows the dialog and starts no activity.
		server.data().getJSONObject("update").put("subver", 2);
		ActivityController<NewsSplashActivity> splash = Robolectric.buildActivity(NewsSplashActivity.class).setup();
		AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		assertEquals("新版本：修正了已知问题", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void withoutServerCachedCategoriesThenBuiltInOnesOpenMain() throws Exception {
		// Pointing the server at port 1 on loopback makes requests fail, so AppNetApi returns
		// empty strings.
		System.setProperty("news.server", "http://127.0.0.1:1");
		HashMap<Integer, Category> map = new HashMap<Integer, Category>();
		String[] names = { "甲", "乙", "丙", "丁" };
		for (int i = 0; i < 4; i++)
			map.put(i, new Category(i + 10, names[i]));
		NewsCategory cached = new NewsCategory();
		cached.setCateMap(map);
		app().saveObject(cached, "newscategory");
		assertEquals("丁", text(launchMain(), R.id.categorytext4));

		// Clearing the cache deletes the saved newscategory, leaving only the built-in list, whose
		// slot 3 is 财经.
		app().clearAppCache();
		MainActivity main = launchMain();
		assertEquals("财经", text(main, R.id.categorytext4));
		NewsCategory builtIn = (NewsCategory) main.getIntent().getSerializableExtra("CATEGORY_NET_MAP");
		// More than four entries shows that the built-in list was used, not the four cached
		// earlier.
		assertTrue(builtIn.getCateMap().size() > 4);
	}

	@Test
	public void offlineToastsAndMainWarnsUntilConnectivityReturns() throws Exception {
		setOnline(false);
		MainActivity main = launchMain();
		assertTrue(ShadowToast.showedToast("网络不可用，请检查网络"));
		TextView warn = main.findViewById(R.id.tv_net_setting_warn);
		assertEquals(View.VISIBLE, warn.getVisibility());
		warn.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		setOnline(true);
		// The connectivity broadcast, delivered by idling the main looper, must hide the warning
		// now that the network is back.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(main.getMainLooper()).idle();
		assertEquals(View.GONE, warn.getVisibility());

		// A second MainActivity is destroyed before going offline again; its warning must stay
		// hidden, so a destroyed screen no longer reacts to the broadcast.
		MainActivity closed = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().destroy().get();
		setOnline(false);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(main.getMainLooper()).idle();
		assertEquals(View.GONE, closed.findViewById(R.id.tv_net_setting_warn).getVisibility());
	}

	@Test
	public void backAsksToConfirmAndOkEndsTheProcess() throws Exception {
		MainActivity main = launchMain();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back press must not finish the activity; it only opens the confirm dialog.
		assertFalse(main.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("交广联播将要退出，是否确定退出？", shadowOf(dialog).getMessage().toString());
		assertTrue(!ShadowProcess.wasKilled(Process.myPid()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		// Confirming kills the process rather than only finishing the activity.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void screensReportVisitsToStatistics() throws Exception {
		Robolectric.buildActivity(NewsSplashActivity.class).setup().pause();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService"))
			log.append(item.msg).append(';');
		// Exactly one resume and one pause, in that order, must be logged under the StatService
		// tag for the splash screen.
		assertEquals("onResume NewsSplashActivity;onPause NewsSplashActivity;", log.toString());
	}
}
