/*
 * Splash screen that decides on a worker thread whether to offer an app update or go straight to
 * the main screen. The worker compares the server's version info with the installed version code,
 * then posts one message to the UI-thread handler: either show the update dialog or load
 * categories. The update fields set by isUpdate are later read by the dialog and the download
 * thread. Categories come from the network, then from the saved copy, then from the built-in set,
 * and are passed to MainActivity before this activity finishes.
 */
package com.fm1039.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.fm1039.news.bean.Category;
import com.fm1039.news.bean.NewsCategory;
import com.fm1039.news.engine.FileUtils;
import com.fm1039.news.engine.ViewHelper;
import com.fm1039.news.net.AppNetApi;
import com.fm1039.news.net.DownloadUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSplashActivity extends Activity {

	/**
	 * Created in onCreate on the main thread before any worker starts, so worker results are
	 * handled on the UI thread.
	 */
	private Handler handler;
	private static final int APP_UPDATE_MSG = 0;
	private static final int APP_GET_CATEGORY_MSG = 1;
	/**
	 * Set only when isUpdate finds a newer version, before APP_UPDATE_MSG is sent.
	 */
	private String newAppUri;
	private String newAppDescribe;
	private ProgressDialog pd;
	private AppContext app;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_splash);
		app=(AppContext)getApplicationContext();
		
        // Only warns the user; startup still goes on and falls back to saved or built-in
        // categories.
        if (!app.isNetworkConnected())    
            ViewHelper.ToastMessage(NewsSplashActivity.this,"网络不可用，请检查网络");
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case APP_UPDATE_MSG:
					showUpdateDialog();
					break;
				case APP_GET_CATEGORY_MSG:
					// parserCategory never returns null, but the map inside may be missing or
					// empty.
					NewsCategory category=(NewsCategory)msg.obj;
					loadMainUI(category);
					break;
				default:
					break;
				}	
			}
		};
		//判断新版本
		new Thread(){
			@Override
			public void run() {
				// Each branch ends in exactly one message to the handler.
				if(isUpdate()){
					handler.sendEmptyMessage(APP_UPDATE_MSG);
				}else{
					Message msg=Message.obtain();
					msg.obj=parserCategory();
					msg.what=APP_GET_CATEGORY_MSG;
					handler.sendMessage(msg);
				}
			}
		}.start();
		
		
	}
	//检查网络是否有新版本
	private boolean isUpdate(){
		// True only when status is true and subver exceeds the installed version code. For
		// example, subver 12 against version code 11 gives true. Any JSON error leaves it false,
		// so startup moves on to loading categories.
		boolean b=false;
		String json=AppNetApi.getAppUpdateInfo();
		try {
			JSONObject obj = new JSONObject(json);
			boolean status=obj.getBoolean("status");
			if(status){
				int subver=obj.getInt("subver");
				if(subver>app.getVersionCode()){
					b=true;
					newAppUri=URLDecoder.decode(obj.getString("installurl"));
					newAppDescribe=URLDecoder.decode(obj.getString("vermessage"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return b;
	}
	//显示更新对话款
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("更新提示");
		builder.setMessage(newAppDescribe);
		// The user must pick one of the two buttons to leave the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					ViewHelper.ToastMessage(getApplicationContext(), "sd卡不可用,下载失败");
				} else {
					pd = new ProgressDialog(NewsSplashActivity.this);
					pd.setTitle("更新");
					pd.setMessage("正在下载");
					pd.setCancelable(false);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.show();
					new Thread() {
						public void run() {
							String apkName=FileUtils.getFileName(newAppUri);
							// The APK goes into the root of external storage, named from
							// newAppUri.
							File newapkfile = new File(Environment.getExternalStorageDirectory(), apkName);
							try {
								newapkfile = DownloadUtil.downLoad(pd,newAppUri,newapkfile.getAbsolutePath());
							} catch (Exception e) {
								e.printStackTrace();
								// A null file marks the failed download, so the code below shows a
								// toast and does not install.
								newapkfile = null;
							}
							pd.dismiss();
							if (newapkfile != null) {
								app.installApk(newapkfile);								
							} else {
								// This runs on the download thread, so the toast is posted to the
								// UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										ViewHelper.ToastMessage(getApplicationContext(), "新的apk下载失败");
									}
								});
							}
							// Finishes after either outcome without opening MainActivity.
							finish();
						};
					}.start();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same category load as the no-update path, run off the main thread because it
				// does network I/O.
				new Thread(){
					@Override
					public void run() {
						Message msg=Message.obtain();
						msg.obj=parserCategory();
						msg.what=APP_GET_CATEGORY_MSG;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		builder.create().show();
	}
	
	private void loadMainUI(NewsCategory category) {
		Intent intent=new Intent(this,MainActivity.class);
		// A missing or empty map falls back to the object saved under "newscategory", and then to
		// getLocationNewsCate.
		if(category==null || category.getCateMap()==null || category.getCateMap().size()<=0){
			category=(NewsCategory) app.readObject("newscategory");
		}
		if(category==null || category.getCateMap()==null || category.getCateMap().size()<=0){
			category=NewsCategory.getLocationNewsCate();
		}
		intent.putExtra("CATEGORY_NET_MAP", category);
		startActivity(intent);
		finish();
	}
	
	private NewsCategory parserCategory() {
		NewsCategory newsCategory =new NewsCategory();
		// Keys are list positions, not bordid. For example, entries with bordid 7 and 3 become
		// keys 0 and 1, which keeps the server's order.
		HashMap<Integer,Category> cateMap=new HashMap<Integer,Category>();
		String json = AppNetApi.getCategoryInfo();
		System.out.println(URLDecoder.decode(json));
		try {
			JSONObject obj = new JSONObject(json);
			boolean status=obj.getBoolean("status");
			if(status){
				JSONArray list=obj.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					String bordName=URLDecoder.decode(list.getJSONObject(i).getString("bordname"));
					int bordid=list.getJSONObject(i).getInt("bordid");
					cateMap.put(i, new Category(bordid,bordName));
				}
		    }
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		// Saves only a non-empty map, so a failed fetch never replaces an earlier saved copy.
		// Entries parsed before a JSON error are still kept and saved.
		if(cateMap.size()>0){
			newsCategory.setCateMap(cateMap);
			app.saveObject(newsCategory, "newscategory");
		}
		return newsCategory;
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the statistics service can track how long the screen is shown.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
