/*
 * Tests of the settings-related screens. They cover the update check at launch and from About (the
 * download with its progress dialog and install intent, and the failure case), the cache size
 * display and clearing, the saved text size, feedback submission, and the links to the other
 * screens. Server answers are changed by editing server.data() before each step. Dialog clicks are
 * followed by draining the main looper, so their posted work is done before asserting.
 */
package com.fm1039.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.fm1039.news.AppContext;
import com.fm1039.news.MainActivity;
import com.fm1039.news.NewsSplashActivity;
import com.fm1039.news.NewsTestBase;
import com.fm1039.news.R;
import com.fm1039.news.bean.NewsCategory;
import com.fm1039.news.engine.FileUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends NewsTestBase {

	/**
	 * The application object is the app's AppContext, which holds the cache helpers used here.
	 */
	private static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickDialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// Draining the looper runs the work the click posted, so its effects are visible to the
		// next assertion.
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
	}

	/** Waits for the installer to be handed the apk, and checks the download and its progress. */
	private static void assertInstalled(String fileName, String servedName) throws Exception {
		// The installer intent is read from the application's shadow, not an activity's.
		Intent install = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		File apk = new File(Environment.getExternalStorageDirectory(), fileName);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(new File("stubs/files/" + servedName).length(), apk.length());
		// Progress and max must both equal the file length; for a 2048-byte apk that means 2048 of
		// 2048.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(apk.length(), pd.getProgress());
		assertEquals(apk.length(), pd.getMax());
	}

	/** With the apk gone from the server, "更新" toasts the failure and hands nothing to the installer. */
	private void assertDownloadFailureToasted(Runnable showUpdate) throws Exception {
		// The server answers 404 for a file that does not exist under stubs/files, so the download
		// fails.
		server.data().getJSONObject("update").put("installurl", "files/gone.apk");
		// Clearing earlier dialogs makes the wait below see only the dialog from this run.
		ShadowAlertDialog.reset();
		showUpdate.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.showedToast("新的apk下载失败") ? true : null);
		// No install intent may be queued after the failure.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The progress dialog must have been dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updateAtLaunchDownloadsAndInstallsAndCancelGoesOnToMain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With subver at 2, the launch check shows the update dialog; the About test shows that
		// the untouched data gives the up-to-date toast instead.
		server.data().getJSONObject("update").put("subver", 2);
		Robolectric.buildActivity(NewsSplashActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertInstalled("news.apk", "news.apk");

		// A second splash run now fails, because the first step of the helper points installurl at
		// a missing file.
		assertDownloadFailureToasted(() -> Robolectric.buildActivity(NewsSplashActivity.class).setup());
		ShadowAlertDialog.reset();
		NewsSplashActivity splash = Robolectric.buildActivity(NewsSplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		// Declining the update must let the splash screen go on to MainActivity, whose fourth
		// title is then checked.
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("财经", text(next(splash, MainActivity.class), R.id.categorytext4));
	}

	@Test
	public void settingsShowAndClearCacheKeepTextSizeAndOpenTheirScreens() throws Exception {
		// Saving a category object puts something in the cache, so its size is above zero.
		app().saveObject(NewsCategory.getLocationNewsCate(), "newscategory");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		long size = app().getCacheSize();
		assertTrue(size > 0);
		assertEquals(FileUtils.formatFileSize(size), text(setting, R.id.tv_cache_size));
		setting.findViewById(R.id.rl_set_clear_cache).performClick();
		// Confirming the clear must show "0B" and leave an empty cache.
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0B", text(setting, R.id.tv_cache_size));
		assertEquals(0, app().getCacheSize());

		assertEquals("中号字体", text(setting, R.id.tv_text_show_size));
		setting.findViewById(R.id.rl_text_choose_size).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 0, 0);
		// Item 0 is saved as 0 under SHOW_TEXT_SIZE; the default of 1 is read when nothing is
		// saved.
		assertEquals(0, setting.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("SHOW_TEXT_SIZE", 1));
		// A newly built settings screen must show the label for the saved size.
		assertEquals("大号字体", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_text_show_size));

		setting.findViewById(R.id.rl_set_feedback).performClick();
		next(setting, FeedBackActivity.class);
		setting.findViewById(R.id.rl_set_about).performClick();
		next(setting, NewsAboutActivity.class);
		setting.findViewById(R.id.bt_setting_add_app).performClick();
		// The intent is only checked, and RecommendAppActivity is never built, so its storage
		// check and its loading do not run.
		assertEquals(RecommendAppActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackReachesServerAndEmptyContentIsRefused() throws Exception {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Empty content must be refused with a toast, and the screen must stay open.
		feedback.findViewById(R.id.bt_news_feedback_submit).performClick();
		assertTrue(ShadowToast.showedToast("反馈内容不能为空"));
		assertFalse(feedback.isFinishing());

		feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_news_feedback_content)).setText("  字体太小 ");
		((EditText) feedback.findViewById(R.id.et_news_feedback_phone)).setText("13800000000");
		feedback.findViewById(R.id.bt_news_feedback_submit).performClick();
		waitFor(() -> ShadowToast.showedToast("反馈成功，谢谢您的支持") ? true : null);
		assertEquals(1, server.feedback.size());
		// The server stores the content as it arrives, so the missing spaces show the app trimmed
		// the text before sending it.
		assertEquals("字体太小", server.feedback.get(0)[0]);
		assertEquals("13800000000", server.feedback.get(0)[1]);
	}

	@Test
	public void aboutShowsVersionAndChecksForUpdate() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewsAboutActivity about = Robolectric.buildActivity(NewsAboutActivity.class).setup().get();
		// The About screen shows the app's version label.
		assertEquals("V 1.0", text(about, R.id.tv_news_app_version));
		about.findViewById(R.id.bt_check_app_update).performClick();
		waitFor(() -> ShadowToast.showedToast("已经是最新版本了") ? true : null);

		// Raising subver to 2 makes the same button open the update dialog, and the download is
		// saved as new.apk.
		server.data().getJSONObject("update").put("subver", 2);
		about.findViewById(R.id.bt_check_app_update).performClick();
		AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("有新的更新了", shadowOf(dialog).getTitle().toString());
		assertNotEquals(null, dialog);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertInstalled("new.apk", "news.apk");

		// The failure path is checked again, this time through the About screen's check button.
		assertDownloadFailureToasted(() -> Robolectric.buildActivity(NewsAboutActivity.class).setup().get().findViewById(R.id.bt_check_app_update).performClick());
	}
}
