/*
 * Tests of the recommended-apps screen. Packages are faked as installed through the
 * ShadowPackageManager, and each served app's row must show exactly one of download, update or
 * open. Open launches the installed package. Download saves the served apk to external storage and
 * hands it to the installer with a view intent. With no external storage, the screen shows a toast
 * and never gets a list adapter.
 */
package com.fm1039.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1039.news.NewsTestBase;
import com.fm1039.news.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RecommendAppActivityTest extends NewsTestBase {

	/**
	 * Registers the package with the given version code, so rows can compare it with the served
	 * version.
	 */
	private static void install(String packageName, int versionCode) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(pm).installPackage(info);
		// A MAIN/LAUNCHER filter is added for a "<package>.Main" activity, so the package has
		// something to launch when open is tapped.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** The row's name, size, description and its one visible button. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		String shown = "";
		// The download, update and open buttons are toggled per row, so in the expected strings
		// exactly one of them follows the name, size and description.
		for (int id : new int[] { R.id.tv_appname, R.id.tv_app_size, R.id.tv_app_describe, R.id.bt_download, R.id.bt_update, R.id.bt_open }) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE)
				shown += ((TextView) row.findViewById(id)).getText() + " ";
		}
		// Each visible text is followed by a space, and trimming removes the trailing one: "name
		// size describe button".
		return shown.trim();
	}

	@Test
	public void appsAreMarkedByInstalledVersionAndDownloadOrOpen() throws Exception {
		// The list is loaded only with storage mounted, as the second test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With radio installed at version 4 and taxi at version 2, the asserted rows show update
		// for radio and open for taxi, while the app that is not installed shows download.
		install("com.example.radio", 4);
		install("com.example.taxi", 2);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.bt_setting_add_app).performClick();
		RecommendAppActivity activity = next(setting, RecommendAppActivity.class);
		ListView list = activity.findViewById(R.id.lv_recommend_app);
		waitFor(() -> list.getAdapter());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("路况查询 1.5M 实时路况查询 下载", row(list, 0));
		assertEquals("在线电台 2.0M 在线收听电台 更新", row(list, 1));
		assertEquals("一键打车 3.0M 一键叫出租车 打开", row(list, 2));
		// The installed taxi package must be recorded in the applist entry of the "config"
		// preferences.
		assertTrue(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("applist", "").contains("com.example.taxi"));

		// Open must start an activity inside the taxi package.
		list.getAdapter().getView(2, null, list).findViewById(R.id.bt_open).performClick();
		assertEquals("com.example.taxi", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// Download runs in the background, so the installer intent is waited for.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_download).performClick();
		Intent install = waitFor(() -> shadowOf(activity).getNextStartedActivity());
		// The file lives directly in external storage, under this fixed name.
		File apk = new File(Environment.getExternalStorageDirectory(), ".cn.fm1039.taxi.passenger.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// A length equal to the served stubs/files/traffic.apk shows the whole body was written.
		assertEquals(new File("stubs/files/traffic.apk").length(), apk.length());
	}

	@Test
	public void withoutExternalStorageItToastsAndLoadsNothing() throws Exception {
		// Checked right after setup with no waiting: the toast is already shown and no adapter has
		// been set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		RecommendAppActivity activity = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("SD卡不存在，请检查"));
		assertEquals(null, ((ListView) activity.findViewById(R.id.lv_recommend_app)).getAdapter());
	}
}
