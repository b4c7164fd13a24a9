/*
 * A ListView with pull-to-refresh and a tap-to-load footer. The refresh header row is always
 * present and can't be selected; the footer stays hidden until setMoreEnable(true). Each gesture
 * or footer tap calls its listener once and sets a busy flag. Further triggers are ignored until
 * the owner calls onRefreshComplete or onMoreComplete, which clear the flag and restore the label.
 */
package com.valnolor.cpb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnolor.cpb.R;

/**
 * 下拉刷新、底部加载更多的列表；顶部的刷新提示占第0行，条目从第1行起
 */
public class CListView extends ListView {
	private OnRefreshListener refreshListener;
	private OnMoreListener moreListener;
	private TextView moreView, refreshView;
	private boolean refreshing, loadingMore;
	private float downY = -1;

	public CListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshView = (TextView) LayoutInflater.from(context).inflate(R.layout.c_list_refresh, this, false);
		addHeaderView(refreshView, null, false);
		moreView = (TextView) LayoutInflater.from(context).inflate(R.layout.c_list_more, this, false);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignoring taps while loadingMore is set allows one load at a time; only
				// onMoreComplete clears the flag.
				if (moreListener != null && !loadingMore) {
					loadingMore = true;
					moreView.setText(R.string.list_loading);
					moreListener.onMore();
				}
			}
		});
		addFooterView(moreView, null, false);
		moreView.setVisibility(View.GONE);
	}

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	public static interface OnMoreListener {
		public void onMore();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setMoreListener(OnMoreListener listener) {
		moreListener = listener;
	}

	public void setMoreEnable(boolean enable) {
		moreView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void onRefreshComplete() {
		refreshing = false;
		refreshView.setText(R.string.list_refresh);
	}

	public void onMoreComplete() {
		loadingMore = false;
		moreView.setText(R.string.list_more);
	}

	/**
	 * 在列表顶部下拉超过60dp松手时刷新
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull only counts if it starts while the header row is the first visible row; -1
			// marks a gesture that can't refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// The threshold is 60dp in pixels, e.g. 120px at density 2.
			if (downY >= 0 && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density
					&& refreshListener != null && !refreshing) {
				refreshing = true;
				refreshView.setText(R.string.list_refreshing);
				refreshListener.onRefresh();
			}
			downY = -1;
			break;
		}
		// Passing the event on keeps normal scrolling working.
		return super.onTouchEvent(ev);
	}
}
