/*
 * Single helper that shows a short toast with the given text.
 */
package com.fm1039.news.engine;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面提示
 */
public class ViewHelper {

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
