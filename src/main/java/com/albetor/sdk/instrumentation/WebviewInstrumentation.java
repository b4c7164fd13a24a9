/*
 * Loads a URL in a WebView. Only after Proxy.supportWebview has been called does it record the
 * load as a GET with status 0 in the access and tcp logs.
 */
package com.albetor.sdk.instrumentation;

import android.webkit.WebView;

import com.albetor.sdk.proxy.Proxy;

import java.net.URI;

/**
 * 被监测的 WebView 加载入口：开启WebView监测(Proxy.supportWebview)后记入访问日志
 */
public class WebviewInstrumentation {

	public static void loadUrl(WebView webView, String url) {
		long start = System.currentTimeMillis();
		webView.loadUrl(url);
		// WebView.loadUrl returns before the page loads, so the elapsed time measures only the
		// call.
		if (Proxy.isWebviewSupported()) {
			try {
				HttpInstrumentation.record("GET", URI.create(url), 0, start);
			} catch (IllegalArgumentException e) {
				// 不是合法的URI，不记
			}
		}
	}
}
