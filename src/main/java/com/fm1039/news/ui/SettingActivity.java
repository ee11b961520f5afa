/*
 * Settings screen that shows the current cache size and the chosen body-text size, and sends taps
 * on its rows either to dialogs or to other screens. onCreate binds the views and reads the saved
 * size index from the "config" preferences. onClick dispatches on the view id: the size dialog
 * writes the choice back under "SHOW_TEXT_SIZE", and the cache dialog clears the app cache.
 * onResume refreshes the cache size each time the screen comes back, and the lifecycle methods
 * report page statistics to StatService.
 */
package com.fm1039.news.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fm1039.news.AppContext;
import com.fm1039.news.R;
import com.fm1039.news.engine.FileUtils;

public class SettingActivity extends Activity implements OnClickListener {
	private Button btBack;
	private TextView tvCacheSize;
	private RelativeLayout rlSetClearCache;
	private RelativeLayout rlSetFeedBack;
	private RelativeLayout rlSetAbout;
	private RelativeLayout rlChooseSize;
	private TextView tvShowSize;
	/**
	 * The array index of each label is the value stored under SHOW_TEXT_SIZE, so reordering these
	 * labels changes the meaning of saved values.
	 */
	private String [] textSize={"大号字体","中号字体","小号字体"};
	/**
	 * Index of the saved choice, kept equal to the stored preference so the dialog can preselect
	 * it.
	 */
	private int position;
	private AppContext app;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_setting);
		app = (AppContext)getApplication();
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		tvCacheSize=(TextView) findViewById(R.id.tv_cache_size);
		rlSetClearCache=(RelativeLayout) findViewById(R.id.rl_set_clear_cache);
		rlSetClearCache.setOnClickListener(this);
		rlSetFeedBack=(RelativeLayout) findViewById(R.id.rl_set_feedback);
		rlSetAbout=(RelativeLayout) findViewById(R.id.rl_set_about);
		rlSetAbout.setOnClickListener(this);
		rlSetFeedBack.setOnClickListener(this);
		rlChooseSize=(RelativeLayout) findViewById(R.id.rl_text_choose_size);
		rlChooseSize.setOnClickListener(this);
		tvShowSize=(TextView) findViewById(R.id.tv_text_show_size);
		// When nothing is saved, the default of 1 selects the second label. The stored value must
		// be 0 to 2 to index textSize.
		position=sp.getInt("SHOW_TEXT_SIZE", 1);
		tvShowSize.setText(textSize[position]);
		btBack=(Button) findViewById(R.id.bt_back);
		btBack.setOnClickListener(this);
		findViewById(R.id.bt_setting_add_app).setOnClickListener(this);
		tvCacheSize.setText(FileUtils.formatFileSize(app.getCacheSize()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_text_choose_size:
			new android.app.AlertDialog.Builder(this)
					.setTitle("选择正文字体")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(textSize, position,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvShowSize.setText(textSize[which]);
							// Writes only on a change. Picking index 2 while position is 1 commits
							// 2 and updates position; picking 1 again just closes the dialog.
							if (which!=position) {
								Editor editor = sp.edit();
								editor.putInt("SHOW_TEXT_SIZE", which);
								editor.commit();
								position = which;
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.rl_set_clear_cache:
			new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("温馨提示")
			.setMessage("是否真的清除缓存数据？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					app.clearAppCache();
					// The label is set straight to zero rather than measured again after clearing.
					tvCacheSize.setText("0B");
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.rl_set_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.rl_set_about:
			startActivity(new Intent(this,NewsAboutActivity.class));
			break;
		case R.id.bt_setting_add_app:
			startActivity(new Intent(this, RecommendAppActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the StatService.onResume call so each visit to this page is measured.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so returning from another screen shows the current size; on
		// first start this repeats the value set in onCreate.
		tvCacheSize.setText(FileUtils.formatFileSize(app.getCacheSize()));
		StatService.onResume(this);
	}
}
