/*
 * Sends feedback through AppNetApi.sendFeedBack on a background thread and toasts the outcome on
 * the main thread; execute needs the content first and the phone number second.
 */
package com.fm1039.news.engine;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.fm1039.news.net.AppNetApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台发送意见反馈，参数为(内容, 电话)
 */
public class TaskFeedBackSend extends AsyncTask<String, Void, String> {
	private Context context;

	public TaskFeedBackSend(Activity activity) {
		// 发送后界面即关闭，提示用应用的Context
		this.context = activity.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... params) {
		return AppNetApi.sendFeedBack(params[0], params[1]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		boolean ok = false;
		try {
			// A failed request yields an empty string, which JSONObject rejects, so ok stays false
			// and the failure toast shows.
			ok = new JSONObject(result).getBoolean("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ViewHelper.ToastMessage(context, ok ? "反馈成功，谢谢您的支持" : "反馈失败，请稍后再试");
	}
}
