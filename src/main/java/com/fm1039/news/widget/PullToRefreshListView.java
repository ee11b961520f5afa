/*
 * ListView with a pull-down refresh header. The header is measured once, hidden by a negative top
 * padding equal to its height and added as a non-selectable header row; onScroll records the first
 * visible row so a drag is tracked only at the top of the list. onTouchEvent turns drag distance
 * into one of four states and a header padding, changeState sets arrow, spinner and text per
 * state, and releasing in the ready state calls the listener, after which the owner must call
 * onRefreshComplete to hide the header.
 */
package com.fm1039.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fm1039.news.R;

/**
 * 下拉刷新的ListView；第0行是pull_to_refresh_head头部
 */
public class PullToRefreshListView extends ListView implements OnScrollListener {
	// 实际下拉距离与头部移动距离的比例
	private static final int RATIO = 2;
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private int headContentHeight;
	private int firstItemIndex;
	/**
	 * isRecored is true while a drag that began with row 0 visible is tracked; startY holds the
	 * touch y at that moment.
	 */
	private boolean isRecored;
	private int startY;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring unconstrained before layout gives the header's natural height, used both for
		// hiding it and as the release threshold.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as not selectable so taps on the header select no row; it becomes position 0 ahead
		// of the adapter's items.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// Tracking starts on the first DOWN or MOVE seen while row 0 is visible, so a drag
			// that scrolls the list up to the top measures from there.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (isRecored && state != REFRESHING) {
				// Halving makes the header move slower than the finger; e.g. with a 60px header,
				// dragging 130px gives pull 65, which is RELEASE_TO_REFRESH, while 100px gives 50
				// and stays PULL_TO_REFRESH.
				int pull = (tempY - startY) / RATIO;
				if (pull >= headContentHeight) {
					changeState(RELEASE_TO_REFRESH);
				} else if (pull > 0) {
					changeState(PULL_TO_REFRESH);
				} else {
					changeState(DONE);
				}
				if (state != DONE) {
					// Padding pull minus height slides the header in from fully hidden, e.g. pull
					// 50 with a 60px header gives -10, leaving 10px hidden.
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing after only a partial pull collapses the header; REFRESHING stays until
			// onRefreshComplete is called.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	// 根据状态更新头部
	private void changeState(int newState) {
		// Repeated calls with the same state do nothing, so the arrow animation is not restarted
		// on every MOVE.
		if (newState == state)
			return;
		int oldState = state;
		state = newState;
		arrowImageView.clearAnimation();
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// The reverse turn plays only when leaving the release state, where the arrow was
			// rotated.
			if (oldState == RELEASE_TO_REFRESH) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 刷新完成：收起头部，显示更新时间
	 */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		changeState(DONE);
	}
}
