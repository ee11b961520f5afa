/*
 * A feedback screen that collects free-text feedback and an optional phone number, then passes
 * both to TaskFeedBackSend. It has a settings button that opens SettingActivity and a back button
 * that closes the screen. The onPause/onResume overrides report page visits to StatService.
 */
package com.fm1039.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.fm1039.news.R;
import com.fm1039.news.engine.TaskFeedBackSend;
import com.fm1039.news.engine.ViewHelper;

public class FeedBackActivity extends Activity {
	private Button btFeedBack;
	private Button btSet;
	private Button btBack;
	private EditText etFeedBackContent;
	private EditText etFeedBackPhone;
	private String content;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_feedback);
		etFeedBackContent = (EditText) findViewById(R.id.et_news_feedback_content);
		etFeedBackPhone = (EditText) findViewById(R.id.et_news_feedback_phone);
		btFeedBack = (Button) findViewById(R.id.bt_news_feedback_submit);
		btFeedBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input made only of spaces counts as empty. Only the
				// content is required; the phone number may be an empty string.
				content = etFeedBackContent.getText().toString().trim();
				phone = etFeedBackPhone.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					new TaskFeedBackSend(FeedBackActivity.this).execute(
							content, phone);
					// The screen closes right after the task starts, without waiting for the send
					// to finish.
					FeedBackActivity.this.finish();
				} else {
					ViewHelper.ToastMessage(getApplicationContext(), "反馈内容不能为空");
				}
			}
		});
		btSet = (Button) findViewById(R.id.bt_setting_image);
		btSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FeedBackActivity.this,
						SettingActivity.class));
			}
		});
		btBack = (Button) findViewById(R.id.bt_back);
		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume below so each visible period of the page is reported.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
