package com.valnolor.cpb;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part for WebView (set in robolectric.properties): Robolectric's WebView has no engine and
 * never finishes a page, so screens waiting for it (the live tab's wait dialog) never go on. Here a
 * page is fetched over HTTP as the device would, its progress (100), title and finish are reported to
 * the page's clients, and its text is drawn where the WebView sits.
 */
@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

	@RealObject
	private WebView view;
	private volatile String title;
	private volatile String text;

	@Override
	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (url == null || !url.startsWith("http")) {
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... none) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					int code = c.getResponseCode();
					InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					return out.toString(StandardCharsets.UTF_8.name());
				} catch (Exception e) {
					return "<title>网页无法打开</title>" + e;
				}
			}

			@Override
			protected void onPostExecute(String html) {
				Matcher m = TITLE.matcher(html);
				title = m.find() ? m.group(1) : url;
				text = html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<(br|/p|/h\\d|/div)>", "\n")
						.replaceAll("<[^>]*>", "").trim();
				view.setWillNotDraw(false);
				view.invalidate();
				if (getWebChromeClient() != null) {
					getWebChromeClient().onProgressChanged(view, 100);
					getWebChromeClient().onReceivedTitle(view, title);
				}
				if (getWebViewClient() != null) {
					getWebViewClient().onPageFinished(view, url);
				}
			}
		}.execute();
	}

	@Override
	@Implementation
	protected String getTitle() {
		return title;
	}

	/** Without an engine the view would measure 0 x 0; it takes the room its parent gives. */
	@Implementation
	protected void onMeasure(int widthSpec, int heightSpec) {
		ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
				ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
				ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return Shadow.directlyOn(view, View.class, "setFrame",
				ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
				ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
	}

	@Implementation
	protected void onDraw(Canvas canvas) {
		if (text == null || view.getWidth() <= 16) {
			return;
		}
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * view.getResources().getDisplayMetrics().scaledDensity);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, view.getWidth() - 16)
				.setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
		canvas.save();
		canvas.translate(8, 8);
		layout.draw(canvas);
		canvas.restore();
	}
}
