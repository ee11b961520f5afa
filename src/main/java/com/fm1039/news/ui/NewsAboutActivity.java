/*
 * An "about" screen that shows the installed version and lets the user check for an app update.
 * The check fetches update JSON off the UI thread, compares its "subver" with the app's version
 * code, and offers a non-cancelable dialog when the server's number is higher. Accepting the
 * dialog downloads the APK to external storage on a plain thread and hands it to AppContext for
 * installing. newAppUri and newAppDescribe carry the decoded update data from the check to the
 * dialog and the download.
 */
package com.fm1039.news.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fm1039.news.AppContext;
import com.fm1039.news.R;
import com.fm1039.news.engine.ViewHelper;
import com.fm1039.news.net.AppNetApi;
import com.fm1039.news.net.DownloadUtil;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAboutActivity extends Activity implements OnClickListener {
	private Button btSet;
	private Button btBack;
	private TextView tvVersion;
	private Button btCheckUpdate;
	private String newAppUri;
	private String newAppDescribe;
	private ProgressDialog pd;
	private ProgressBar pbCheckUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_about);
		btSet = (Button) findViewById(R.id.bt_setting_image);
		btSet.setOnClickListener(this);
		btBack = (Button) findViewById(R.id.bt_back);
		btBack.setOnClickListener(this);
		pbCheckUpdate = (ProgressBar) findViewById(R.id.pb_check_update);
		btCheckUpdate = (Button) findViewById(R.id.bt_check_app_update);
		btCheckUpdate.setOnClickListener(this);
		tvVersion = (TextView) findViewById(R.id.tv_news_app_version);
		AppContext app = (AppContext) getApplication();
		// The label is "V " followed by whatever version string AppContext reports.
		tvVersion.setText("V " + app.getVersion());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_setting_image:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.bt_back:
			this.finish();
			break;
		case R.id.bt_check_app_update:
			checkVersion();
			break;
		}
	}

	/**
	 * Shows the spinner before the request, hides it when the response arrives, then parses the
	 * response on the UI thread.
	 */
	private void checkVersion() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return AppNetApi.getAppUpdateInfo();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pbCheckUpdate.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pbCheckUpdate.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(result);
					// When "status" is false nothing is shown: no dialog and no toast.
					boolean status = obj.getBoolean("status");
					if (status) {
						int subVer = obj.getInt("subver");
						AppContext app = (AppContext) getApplication();
						int code = app.getVersionCode();
						// A strictly higher server code is needed; for example subver 12 against
						// an installed code 11 opens the dialog, while 11 against 11 only shows
						// the up-to-date toast.
						if (subVer > code) {
							newAppUri = URLDecoder.decode(obj
									.getString("installurl"));
							newAppDescribe = URLDecoder.decode(obj
									.getString("vermessage"));
							showUpdateDialog();
						} else {
							ViewHelper.ToastMessage(NewsAboutActivity.this,
									"已经是最新版本了");
						}
					}
				} catch (JSONException e) {
					// A missing key or a body that is not JSON ends up here and shows a
					// check-failed toast.
					e.printStackTrace();
					ViewHelper.ToastMessage(NewsAboutActivity.this, "检查更新失败");
				}
			}

		}.execute();
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		// Not cancelable, so the user must pick either the update button or the cancel button.
		builder.setCancelable(false);
		builder.setTitle("有新的更新了");
		builder.setMessage(newAppDescribe);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without mounted external storage there is nowhere to write new.apk, so the
				// download is not started.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					ViewHelper.ToastMessage(getApplicationContext(),
							"sd卡不可用,下载失败");
					return;
				} else {
					pd = new ProgressDialog(NewsAboutActivity.this);
					pd.setTitle("更新");
					pd.setCancelable(false);
					pd.setMessage("正在下载");
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.show();
					// The download runs on its own thread so the UI thread stays free while the
					// progress dialog is shown.
					new Thread() {
						public void run() {
							File newapkfile = new File(Environment
									.getExternalStorageDirectory(), "new.apk");
							try {
								newapkfile = DownloadUtil.downLoad(pd,
										newAppUri, newapkfile.getAbsolutePath());
							} catch (Exception e) {
								e.printStackTrace();
								// A failed download leaves a null file, which takes the failure
								// branch below.
								newapkfile = null;
							}
							if (newapkfile != null) {
								AppContext app = (AppContext) NewsAboutActivity.this
										.getApplication();
								// On success the APK goes to AppContext for installing, and this
								// screen is closed.
								app.installApk(newapkfile);
								finish();
							} else {
								// This code runs on the worker thread, so the toast is posted to
								// the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										ViewHelper.ToastMessage(
												getApplicationContext(), "新的apk下载失败");
									}
								});
							}
							pd.dismiss();
						}

					}.start();
				}

			}
		});
		// Cancel only closes the dialog; no download state has been created yet.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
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
