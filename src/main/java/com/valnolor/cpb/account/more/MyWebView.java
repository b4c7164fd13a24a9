/*
 * A general H5 page screen; the caller's extras supply the URL under orderUrlKey, the title under
 * "titleL" and an optional "downTwoCode" flag. initData reads these, and loadPage builds a WebView
 * at runtime inside the webviewid layout, enables JavaScript and zoom, and loads the URL. The wait
 * dialog shown in onCreate is closed when load progress reaches 100. With downTwoCode set, the
 * title's right button toggles a save panel whose button downloads the QR image and stores it in
 * the gallery through WebViewQrCallback and saveQrCode. Without the flag, the right button is
 * hidden.
 */
package com.valnolor.cpb.account.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.albetor.sdk.proxy.Proxy;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CTitle;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

@Instrumented
public class MyWebView extends BaseActivity implements View.OnClickListener,
		CTitle.TitleClick {
	/**
	 * The extra key under which callers pass the page URL.
	 */
	public static final String orderUrlKey = "orderUrl";
	WebView webView;
	private Context context;
	private String qrCodeUrl = App.instance().getString(R.string.qr_code_url);
	/**
	 * Set from the "downTwoCode" extra; only true wires up the QR save panel and its listeners.
	 */
	private boolean downTwoCodeEnabled = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webwiew);
		context=this;
		// Stays visible until onProgressChanged reports 100.
		showWaitDialog("");
		initData();

	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		downTwoCodeEnabled = bundle.getBoolean("downTwoCode", false);
		CTitle cTitle=(CTitle) findViewById(R.id.titleL);
		if (downTwoCodeEnabled) {
			findViewById(R.id.celcalBg).setOnClickListener(this);
			findViewById(R.id.buttonSaveBg).setOnClickListener(this);
			cTitle.setTitleClick(this);
			// A tap on the title bar itself hides the save panel.
			cTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					findViewById(R.id.saveCode).setVisibility(View.GONE);

					
				}
			});
		} else {
			// Pages opened without the flag show no right button, so the save panel cannot be
			// toggled open.
			cTitle.goneRightBtn();
		}
		if (bundle != null) {
			String url = bundle.getString(orderUrlKey);
			cTitle.setTitle(bundle.getString("titleL"));
			loadPage(url);
		}

	}

	
	private WebView createWebView() {
		// Built with the context stored in onCreate and added to the webviewid container at full
		// size, so each loadPage call adds another WebView.
		WebView webView =  new WebView(context);
		Proxy.supportWebview(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.webviewid);
		layout.addView(webView, params);
		return webView;
	}


	public void loadPage(String url) {
		webView = createWebView();
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// This client is replaced by the one set further down, so link handling comes from the
		// later client.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url);
				WebviewInstrumentation.loadUrl(view, url);
				return true;
			}
		});
		// Exposes ClientDataBridge to page scripts under the name GET_CLIENT_DATA.
		webView.addJavascriptInterface(new ClientDataBridge(), "GET_CLIENT_DATA");
		// Loading starts before the chrome client and the final web client below are attached.
		WebviewInstrumentation.loadUrl(webView, url);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			public void onProgressChanged(WebView view, int progress) {
				
					System.out.println("progress-->" + progress);
				
					// Only a full 100 closes the wait dialog; intermediate progress values are
					// only logged.
					if (progress == 100) {
						hideWaitDialog();
                    }  
					
					super.onProgressChanged(view, progress);
				}
				
				

			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url);
				WebviewInstrumentation.loadUrl(view, url);
				return true;
			}

			public void onLoadResource(WebView view, String url) {

				super.onLoadResource(view, url);
				System.out.println("url--->" + url);

			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the page hides the save panel; returning false still lets the
				// WebView handle the touch for scrolling and taps.
				findViewById(R.id.saveCode).setVisibility(View.GONE);

				return false;
			}
		});
	}
	
	/**
	 * The same request as in AboutActivity: the common parameter map is sent as headers with an
	 * image Accept header, and the reply goes to the given callback.
	 */
	public void downloadQrCode(NetworkRequestManager.Callback callback) {
		showWaitDialog("");
		NetworkRequestManager requestManager = new NetworkRequestManager(callback);
		HashMap<String, String> headers = App.instance().postParams();
		headers.put("Accept", "image/*");
		requestManager.requestMap(qrCodeUrl, "", headers, null);
	}
	@Override
	public void netFinishOk(String operationType, BaseRes baseRes,
			String extra) {
		
	} 
	/**
	 * Registered as the GET_CLIENT_DATA script interface in loadPage.
	 */
	final class ClientDataBridge {
	}
	

	/**
	 * Forwards the downloaded bytes to saveQrCode; the result code and message are not checked.
	 */
	public class WebViewQrCallback implements NetworkRequestManager.Callback {
		@Override
		public void callBack(String operationId, Object result, int resultCode, String resultInfo) {
			saveQrCode(result);
		}
	}

	/**
	 * A null or undecodable response shows a failure toast; so do exceptions while inserting into
	 * the gallery.
	 */
	private void saveQrCode(Object result) {
		hideWaitDialog();
		 // Expects the network result to be a byte array.
		 byte[] img = (byte[]) result;
	      
		  if (null != img) {
			  Bitmap b = decodeBytes(img);
		      if (b!=null) {
		    	    try {
						// insertImage returns the new image's URI string, or null if it could not
						// be stored, so the broadcast below runs only after a real insert.
						String savedUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), b, "操盘宝官方二维码", "");
					    Toast.makeText(getApplicationContext(), getString(R.string.save_success), Toast.LENGTH_LONG).show();
					    // Media-scanner broadcast for the inserted image, so gallery apps pick up
					    // the new image.
					    if (savedUrl != null) {
					    	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(savedUrl)));
					    }
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
					}
		      }  else {
	    	  	Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
	      }
		} else {
			Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
		}
	}
	public Bitmap decodeBytes(byte[] raw) { 
        // Empty input returns null before any decoding, and decodeStream also yields null for data
        // that is not an image.
        if (raw.length != 0) { 
            return BitmapFactory.decodeStream(new ByteArrayInputStream(raw));
        } else { 
            return null; 
        } 
    } 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.celcalBg:
			findViewById(R.id.saveCode).setVisibility(View.GONE);
			break;
		case R.id.buttonSaveBg:
			// The panel hides at once while the download continues behind the wait dialog.
			downloadQrCode(new WebViewQrCallback());
			findViewById(R.id.saveCode).setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
	@Override
	public void rightClick(View v) {
		// Toggles the save panel between visible and gone.
		if (findViewById(R.id.saveCode).getVisibility() == View.VISIBLE) {
			findViewById(R.id.saveCode).setVisibility(View.GONE);
		} else {
			findViewById(R.id.saveCode).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void leftClick(View v) {
		finish();		
	}
}
