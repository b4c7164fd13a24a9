/*
 * Both touch methods return false, so the pager never starts a drag or consumes a touch; events go
 * to its pages, and only code changes the page.
 */
package com.valnolor.cpb.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 只能由标签切换页面的 ViewPager：不响应滑动，页面只随 setCurrentItem 切换，
 * 标签样式和页面的暂停/恢复才能与当前页一致
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
