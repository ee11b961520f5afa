/*
 * Package-manager lookups for recommended apps: installed package names, the installed version
 * code of one package, and launching a package by name.
 */
package com.fm1039.news.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用用到的已安装应用信息
 */
public class RecommendAppUtils {

	/**
	 * 所有已安装应用的包名
	 */
	public static List<String> getAllInstalledpackageNames(Context context) {
		List<String> names = new ArrayList<String>();
		// Flag 0 asks for basic information only, which is enough for the package name.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}

	/**
	 * 已安装应用的版本号，没安装时为-1
	 */
	public static int getVersionCodeFromPackageName(Context context, String packname) {
		try {
			return context.getPackageManager().getPackageInfo(packname, 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * 启动已安装的应用
	 */
	public static void startAppByPackageName(String packname, Context context) {
		PackageManager pm = context.getPackageManager();
		// getLaunchIntentForPackage gives null for a package that is not installed or has no
		// launcher activity, and then nothing is started.
		Intent intent = pm.getLaunchIntentForPackage(packname);
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
