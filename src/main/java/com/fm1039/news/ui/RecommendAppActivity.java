/*
 * A screen listing recommended apps fetched as JSON from AppNetApi, with a download, update or
 * open button for each entry depending on what is installed. The last response is cached in the
 * "config" preferences under "applist", and showDate parses it into RecommendApp objects tagged
 * "0", "1" or "2". RecommendAppAdapter shows these rows and picks one visible button per row from
 * the tag. Download and update both start TaskUpdateVersion, which writes the APK to a fixed file
 * on external storage while a progress dialog is shown, then opens the package installer. Open
 * launches the installed app through RecommendAppUtils.
 */
package com.fm1039.news.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fm1039.news.R;
import com.fm1039.news.bean.RecommendApp;
import com.fm1039.news.engine.BitmapManager;
import com.fm1039.news.net.AppNetApi;
import com.fm1039.news.util.RecommendAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppActivity extends Activity implements OnClickListener {

	/**
	 * Rebuilt by showDate on each successful parse and shared with the adapter.
	 */
	private List<RecommendApp> recommendApps;
	private ProgressBar pb_recommend;
	/**
	 * Kept from onCreate so the background task's callback can store a new "applist" value.
	 */
	private SharedPreferences.Editor editor;
	private String applist;
	private ListView lv_recommendApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendapp_activity);
		initFindViewById();
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
		// An empty string when nothing has been cached yet, so the first non-empty response always
		// counts as new.
		applist = sp.getString("applist", "");
		// The list is only fetched when external storage is mounted, because downloads are written
		// there; otherwise only a toast appears and the list stays empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			new TaskRecommend().execute();
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在，请检查",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 初始化控件，并绑定拦听事件
	 */
	private void initFindViewById() {
		Button bt_back = (Button) findViewById(R.id.button_back);
		lv_recommendApp = (ListView) findViewById(R.id.lv_recommend_app);
		bt_back.setOnClickListener(this);
		pb_recommend = (ProgressBar) findViewById(R.id.recommend_pb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}

	/**
	 * 
	 * @param result
	 *            解析json数据
	 */
	private void showDate(String result) {
		// Any JSONException, for example a missing key in one entry, drops the whole list, because
		// the adapter is only set after the loop finishes.
		try {
			JSONObject object = new JSONObject(result);
			boolean status = object.getBoolean("status");
			if (status) {
				JSONArray array = new JSONArray(object.getString("app_list"));
				// An empty "app_list" leaves the ListView without an adapter.
				if (array.length() > 0) {
					recommendApps = new ArrayList<RecommendApp>();
					//获取当前所有安装的应用的包名
					List<String> packages = RecommendAppUtils
							.getAllInstalledpackageNames(getApplicationContext());
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						String appname = item.getString("appname");
						String appimg = item.getString("appimg");
						String packname = item.getString("packname");
						String ver = item.getString("ver");
						int subver = item.getInt("subver");
						int packsize = item.getInt("packsize");
						String installurl = item.getString("installurl");
						String describe = item.getString("describe");
						// Entries whose package name equals this app's own packagename resource
						// are skipped.
						if(!packname.equals(getString(R.string.packagename))){//如果是本应用则不需要解析
							RecommendApp recommendApp = new RecommendApp();
							boolean flag = packages.contains(packname);
							if (flag) {
								// Installed apps are compared by version code: installed code 5
								// with subver 7 gives "1" (update), while 7 with 7 or 8 with 7
								// gives "2" (open).
								int version = RecommendAppUtils
										.getVersionCodeFromPackageName(
												getApplicationContext(),
												packname);
								if (version < subver) {
									// 可以更新
									recommendApp.setFlag("1");
								} else {
									recommendApp.setFlag("2");
								}
							} else {
								// 没安装,下载
								recommendApp.setFlag("0");
							}
							// Name, image path, install URL and description are URL-decoded;
							// package name and version are stored as they are.
							recommendApp.setAppname(URLDecoder.decode(appname));
							recommendApp.setImgpath(URLDecoder.decode(appimg));
							recommendApp.setPackname(packname);
							recommendApp.setVer(ver);
							recommendApp.setSubver(subver);
							recommendApp.setInstallurl(URLDecoder
									.decode(installurl));
							recommendApp.setDescribe(URLDecoder
									.decode(describe));
							// Stored as text; the adapter parses it back to a number to show the
							// size.
							recommendApp
									.setPacksize(String.valueOf(packsize));
							recommendApps.add(recommendApp);
						}
					}
					RecommendAppAdapter adapter = new RecommendAppAdapter(recommendApps,
							this);
					lv_recommendApp.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the recommendation JSON off the UI thread and decides whether the cached copy needs
	 * replacing.
	 */
	private class TaskRecommend extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return AppNetApi.getApplicationJson();
		}

		@Override
		protected void onPreExecute() {
			pb_recommend.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("aaaaaaa  " + result);
			pb_recommend.setVisibility(View.GONE);
			// A response that differs from the cache is saved first and then shown; an identical
			// one shows the cached copy, which has the same content.
			if (!applist.equals(result)) {
				editor.putString("applist", result);
				editor.commit();
				showDate(result);
			} else {
				showDate(applist);
			}
			super.onPostExecute(result);
		}
	}

	
	/**
	 * 
	 * 该Adapter用来填充listview
	 * 
	 */
	private class RecommendAppAdapter extends BaseAdapter {
		private List<RecommendApp> recommendApps;
		/**
		 * Holder and view are fields rather than locals, so each getView call overwrites the
		 * values from the previous call.
		 */
		private ViewHolders holder;
		private Context context;
		private BitmapManager bmpManager;
		private View view;

		public RecommendAppAdapter(List<RecommendApp> recommendApps,
				Context context) {
			this.recommendApps = recommendApps;
			this.context = context;
			// The loading image decoded here is what BitmapManager gets as its default picture.
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.widget_img_loading));
		}

		@Override
		public int getCount() {
			return recommendApps.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and their child views cached in a ViewHolders tag; recycled
			// rows reuse that tag, which skips the findViewById lookups.
			if (convertView == null) {
				view = View.inflate(context, R.layout.recommend_app_item, null);
				holder = new ViewHolders();
				holder.icon = (ImageView) view.findViewById(R.id.iv_app_img);
				holder.appname = (TextView) view.findViewById(R.id.tv_appname);
				holder.describe = (TextView) view
						.findViewById(R.id.tv_app_describe);
				holder.download = (Button) view.findViewById(R.id.bt_download);
				holder.update = (Button) view.findViewById(R.id.bt_update);
				holder.open = (Button) view.findViewById(R.id.bt_open);
				holder.packsize = (TextView) view.findViewById(R.id.tv_app_size);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolders) view.getTag();
			}
			final RecommendApp recommendApp = recommendApps.get(position);
			holder.appname.setText(recommendApp.getAppname());
			holder.describe.setText(recommendApp.getDescribe());
			// The stored size is divided by 1024 and rounded half-up to two decimals: 1536 becomes
			// 1.5 and is shown as "1.5M", and 1000 becomes 0.98 and is shown as "0.98M".
			float size = Float.valueOf(recommendApp.getPacksize())/1024f;
			double number = new BigDecimal(size).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.packsize.setText(number+"M");
			// The icon is loaded by path through BitmapManager, with the loading drawable as the
			// placeholder.
			bmpManager.loadBitmap(recommendApp.getImgpath(), holder.icon,BitmapFactory.decodeResource(context.getResources(),R.drawable.widget_img_loading));
			// Exactly one of the three buttons is visible per row. All three are set each time,
			// because a recycled row may still show another app's state.
			if(recommendApp.getFlag().equals("0")){
				holder.download.setVisibility(View.VISIBLE);
				holder.update.setVisibility(View.GONE);
				holder.open.setVisibility(View.GONE);
			}else if(recommendApp.getFlag().equals("1")){
				holder.download.setVisibility(View.GONE);
				holder.update.setVisibility(View.VISIBLE);
				holder.open.setVisibility(View.GONE);
			}else if(recommendApp.getFlag().equals("2")){
				holder.download.setVisibility(View.GONE);
				holder.update.setVisibility(View.GONE);
				holder.open.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on each bind so a recycled row's buttons act on the app now
			// at this position.
			holder.download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new TaskUpdateVersion(context).execute(recommendApp
							.getInstallurl());
				}
			});
			holder.update.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new TaskUpdateVersion(context).execute(recommendApp
							.getInstallurl());
				}
			});
			holder.open.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RecommendAppUtils.startAppByPackageName(recommendApp.getPackname(),
							context);
				}
			});
			return view;
		}

	}

	
	//列表项控件缓存
	static class ViewHolders {
		/**
		 * Child views of one list row, cached in the row's tag.
		 */
		ImageView icon;
		TextView appname;
		TextView describe;
		Button download;
		Button update;
		Button open;
		TextView packsize;
	}

	//异步请求，下载更新
	final class TaskUpdateVersion extends AsyncTask<String, Integer, Boolean>
			implements OnCancelListener, OnKeyListener {
		/**
		 * Codes passed through publishProgress: the first value picks the action in
		 * onProgressUpdate, and length and chunk updates carry a second value.
		 */
		private static final int VALUE_FILE_LENGTH = 2;
		private static final int VALUE_ERROR = -2;
		private static final int VALUE_SDCARD_ERROR = -1;
		private static final String FILE_NAME = ".cn.fm1039.taxi.passenger.apk";
		private static final int VALUE_SHOW_DIALOG = 1;
		private static final int VALUE_UPDATE = 3;

		private Context context;
		private ProgressDialog dialog;

		public TaskUpdateVersion(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is built here but only shown when doInBackground publishes
			// VALUE_SHOW_DIALOG, which happens after the storage check passes.
			dialog = new ProgressDialog(this.context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle("下载最新版本");
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			// Cancelling the dialog reaches onCancel, which cancels the task, and the read loop
			// then stops at its next check.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(this);
			dialog.setOnKeyListener(this);
			// Max and progress start at zero. The max is set once the content length is known, and
			// each chunk's byte count is added to the progress.
			dialog.setMax(0);
			dialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so dialog and toast calls here are made from progress codes
			// sent by the worker.
			switch (values[0]) {
			case VALUE_SHOW_DIALOG:
				dialog.show();
				break;
			case VALUE_FILE_LENGTH:
				dialog.setMax(values[1]);
				break;
			case VALUE_UPDATE:
				dialog.setProgress(dialog.getProgress() + values[1]);
				break;
			case VALUE_ERROR:
				Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case VALUE_SDCARD_ERROR:
				Toast.makeText(context, "未加载SD存储卡", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Fails early with the SD-card toast when external storage is not mounted; the dialog
			// is never shown in that case.
			if (!Environment.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED)) {
				publishProgress(VALUE_SDCARD_ERROR);
				return false;
			}
			File file = new File(Environment.getExternalStorageDirectory(),
					FILE_NAME);
			publishProgress(VALUE_SHOW_DIALOG);
			try {
				// A first request is made only to read the content length, and its connection
				// manager is shut down right away; the body is fetched by a second connection
				// below.
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(params[0]));
				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				long fileSize = entity.getContentLength();
				client.getConnectionManager().shutdown();
				// The long length is cast to int for the dialog's max.
				publishProgress(VALUE_FILE_LENGTH, (int) fileSize);
				URL url = new URL(params[0]);
				URLConnection con = url.openConnection();
				con.connect();
				InputStream is = con.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				int count = 0;
				byte buffer[] = new byte[1024 * 4];
				// Reads in 4 KB chunks until end of stream or cancellation, reporting each chunk's
				// byte count so the bar advances by exactly the bytes written.
				while (!isCancelled() && (count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
					publishProgress(VALUE_UPDATE, count);
				}
				fos.flush();
				fos.close();
				is.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(VALUE_ERROR);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs only when the task was not cancelled, since AsyncTask skips onPostExecute after
			// cancel.
			dialog.dismiss();
			// On success the installer is started with an ACTION_VIEW intent that points at the
			// same fixed file the download wrote.
			if (result == true) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), FILE_NAME)),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			this.cancel(true);
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Back cancels the dialog, which triggers onCancel and the task's cancellation. Search
			// is consumed so it does nothing while the dialog is up. Other keys go on to the
			// default handling.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				dialog.cancel();
				flag = true;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				flag = true;
				break;
			}
			return flag;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; the key event is still passed on to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
