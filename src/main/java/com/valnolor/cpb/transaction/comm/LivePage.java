/*
 * A page view that shows a live web page in a WebView whose address H5Url builds from the user's
 * product type. startWebView shows the host activity's wait dialog and discards any previous
 * WebView along with its cache, history, form data, WebView databases and session cookies. It then
 * builds a fresh WebView through getWebView, configures it and loads the page; the wait dialog is
 * hidden once load progress reaches 100. The wait dialog calls go through the host, so the context
 * must be a BaseActivity. The IPage lifecycle methods do nothing.
 */
package com.valnolor.cpb.transaction.comm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.albetor.sdk.proxy.Proxy;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.H5Url;
import com.valnolor.cpb.customview.WaitDialog;
import com.valnolor.cpb.transaction.stock.page.IPage;

import unnamed.UserPrefs;

@Instrumented
public class LivePage extends LinearLayout implements IPage{
	private BaseActivity context;
	public String orderUrl=null;
	LinearLayout webviewid;
	public LivePage(Context c) {
		super(c);
		// The cast throws ClassCastException when the page is created with any context other than
		// a BaseActivity.
		context = (BaseActivity) c;
		
}
	WaitDialog dialog;
	WebView liveWebView=null;
	public void startWebView() {
		showWaitDialog("", true);
		// webviewid is already set at this point, because getWebView inflated the container when
		// the old view was created.
		if (liveWebView != null) {
			liveWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			liveWebView.clearCache(true);
			liveWebView.clearHistory();
			liveWebView.clearFormData();
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
			CookieManager.getInstance().removeSessionCookie();
			webviewid.removeView(liveWebView);
			liveWebView = null;
		}
		liveWebView = getWebView();
		liveWebView.setVisibility(View.VISIBLE);
		liveWebView.getSettings().setSupportZoom(true);
		liveWebView.getSettings().setBuiltInZoomControls(true);
		liveWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		liveWebView.clearCache(true);
		liveWebView.clearHistory();
		liveWebView.clearFormData();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		CookieManager.getInstance().removeSessionCookie();
		liveWebView.getSettings().setSupportZoom(true);
		liveWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		liveWebView.getSettings().setJavaScriptEnabled(true);
		// setWebViewClient replaces the previous client, so the one installed after the chrome
		// client below is what handles navigation; both reload clicked links in this same view.
		liveWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url);
				// Returning true marks the URL as handled, so the WebView does not pass it on to
				// another app.
				WebviewInstrumentation.loadUrl(view, url);
				return true;
			}
		
		});
		// Exposes a JsToJava instance to page scripts under the name GET_CLIENT_DATA.
		liveWebView.addJavascriptInterface(new JsToJava(), "GET_CLIENT_DATA");
		
		UserPrefs userPrefs = UserPrefs.getInstance(context);
			orderUrl = H5Url.instance().live(userPrefs.getProductType());
			WebviewInstrumentation.loadUrl(liveWebView, orderUrl);	
			
		liveWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView arg0) {
				super.onCloseWindow(arg0);
	
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				System.out.println("progress-->" + newProgress);
				// Hiding at 100 pairs with the showWaitDialog call at the start of startWebView.
				if (newProgress == 100) {
					hideWaitDialog();
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			
				super.onReceivedTitle(view, title);
			}

		});

		liveWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url);
				WebviewInstrumentation.loadUrl(view, url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String arg1) {

			
				super.onLoadResource(view, arg1);
			}

		});

	}
	
	final class JsToJava{
		public String fetch(){
			return "";
		}
	}
	
	/**
	 * The first call inflates live_page into this layout and sets webviewid; later calls reuse that
	 * container. The WebView is added to it filling both directions.
	 */
	private WebView getWebView(){
		WebView	liveWebView = new WebView(context);
		//判断需要对webview支持
		if(getResources().getBoolean(R.bool.isMMA)){
		   Proxy.supportWebview(context);
		}
		liveWebView.setBackgroundColor(0x1f2121);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (webviewid == null) {
			// With attachToRoot true, the layout is added under this LinearLayout and the returned
			// view is this one, so the lookup searches the newly inflated layout.
			View view = inflater.inflate(R.layout.live_page, this, true);
			webviewid=(LinearLayout)view.findViewById(R.id.webviewid);
		}
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT); 
		webviewid.addView(liveWebView,vlp);
		// Of the three background calls, the drawable set last is the one displayed.
		liveWebView.setBackgroundColor(Color.TRANSPARENT);
		liveWebView.setBackgroundResource(R.drawable.transaction_transcation_bg);
		return liveWebView;
		
	}

	@Override
	public void reSetData() {
	
		
	}

	public void showWaitDialog(String msg, boolean canCancel) {
		
		context.showWaitDialog(msg);
	}

	public void hideWaitDialog() {
		context.hideWaitDialog();
	}

	@Override
	public void onPause() {
	
		
	}

	@Override
	public void onResume() {
		
		
	}

}
