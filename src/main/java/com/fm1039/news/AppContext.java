/*
 * Application-wide helpers reached through the Application instance: a network check, package
 * version lookup, handing an APK to the system installer, and a small object cache. saveObject and
 * readObject serialize one object per file name in the private files directory, and readObject
 * returns null rather than throwing. getCacheSize and clearAppCache walk both the files directory
 * and the cache directory, so clearing the cache also deletes every object stored with saveObject.
 */
package com.fm1039.news;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 全局应用程序类：网络状态、版本信息、安装、对象缓存
 */
public class AppContext extends Application {

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active; a network that is still
		// connecting counts as available, so this returns true before the link is fully up.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An empty PackageInfo keeps the version getters from throwing; versionCode is then 0
			// and versionName null.
			return new PackageInfo();
		}
	}

	/**
	 * 当前版本号(versionCode)
	 */
	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	/**
	 * 当前版本名(versionName)
	 */
	public String getVersion() {
		return getPackageInfo().versionName;
	}

	/**
	 * 交给系统安装apk
	 */
	public void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is required because the activity is started from the Application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 保存对象到程序的文件目录
	 */
	public boolean saveObject(Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE truncates any existing file of that name, so a later save replaces the
			// earlier object.
			oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取保存的对象，没有或读不出时返回null
	 */
	public Serializable readObject(String file) {
		// Checking first avoids an exception and a printed stack trace in the ordinary case where
		// nothing has been saved yet.
		if (!getFileStreamPath(file).exists())
			return null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(openFileInput(file));
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 缓存大小：保存的对象与缓存的图片
	 */
	public long getCacheSize() {
		return dirSize(getFilesDir()) + dirSize(getCacheDir());
	}

	/**
	 * 清除缓存
	 */
	public void clearAppCache() {
		clearDir(getFilesDir());
		clearDir(getCacheDir());
	}

	private long dirSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subdirectories; listFiles gives null for a missing or unreadable
				// directory, which counts as size 0.
				size += f.isDirectory() ? dirSize(f) : f.length();
			}
		}
		return size;
	}

	private void clearDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go first because File.delete fails on a directory that is not empty.
				if (f.isDirectory())
					clearDir(f);
				f.delete();
			}
		}
	}
}
