/*
 * Shows a web page whose title and URL come from the intent extras "title" and "url". The WebView
 * has a transparent background, with zoom and JavaScript enabled. Title clicks go to
 * WebActivityTitleClick, and the page loads through WebviewInstrumentation.
 */
package com.valnolor.cpb.transaction;

import android.os.Bundle;
import android.webkit.WebView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.albetor.sdk.proxy.Proxy;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.customview.CTitle;

import unnamed.WebActivityTitleClick;

/**
 * 显示网页的页面
 * 
 */
@Instrumented
public class WebActivity extends BaseActivity{

	private String pageTitle;
	private String pageUrl;
	private WebView webView;
	private CTitle.TitleClick titleClickListener = new WebActivityTitleClick(WebActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);

		pageTitle = getIntent().getStringExtra("title");
		pageUrl = getIntent().getStringExtra("url");
		webView = (WebView)findViewById(R.id.webView);
		// WebView support in Proxy is turned on only when the isMMA boolean resource is true.
		if (getResources().getBoolean(R.bool.isMMA))
			Proxy.supportWebview(this);
		CTitle title = (CTitle) findViewById(R.id.titleL);
		title.setTitle(pageTitle);
		title.setTitleClick(titleClickListener);
		// Color 0 is fully transparent, and the background's alpha is also cleared when a
		// background exists.
		webView.setBackgroundColor(0);
		if (webView.getBackground() != null)
			webView.getBackground().setAlpha(0);
		setupWebView();
	}

	private void setupWebView() {
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		// JavaScript may run but may not open windows on its own.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// pageUrl is read in onCreate before this method is called, so setupWebView must run after
		// the extras are read.
		WebviewInstrumentation.loadUrl(webView, pageUrl);
	}

}
