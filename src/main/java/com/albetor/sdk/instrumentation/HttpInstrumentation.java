/*
 * Wraps HTTP calls so that each one is timed and logged once the SDK is running. Before start,
 * ProxyContext.getInstance() is null and record drops the entry. Each recorded call appends a
 * tab-separated line to the access log. When the URI has a host, it also appends a host:port line
 * to the tcp log. WebviewInstrumentation reuses record for page loads.
 */
package com.albetor.sdk.instrumentation;

import com.albetor.sdk.proxy.ProxyContext;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 被监测的HTTP调用入口：SDK启动后，每次调用在访问日志里记一行(时间 方法 地址 状态码 耗时)，
 * 在tcp日志里记一行(时间 主机:端口 耗时 结果)
 */
public class HttpInstrumentation {

	/**
	 * Only IOException is recorded, as status -1, and then rethrown. A RuntimeException from
	 * execute leaves no log line. The response is returned unchanged.
	 */
	public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
		long start = System.currentTimeMillis();
		try {
			HttpResponse response = client.execute(request);
			record(request.getMethod(), request.getURI(), response.getStatusLine().getStatusCode(), start);
			return response;
		} catch (IOException e) {
			record(request.getMethod(), request.getURI(), -1, start);
			throw e;
		}
	}

	/**
	 * openConnection only creates the connection object; nothing is sent yet. So the line always
	 * says GET with status 0, and the elapsed time covers only the creation.
	 */
	public static URLConnection openConnection(URL url) throws IOException {
		long start = System.currentTimeMillis();
		URLConnection connection = url.openConnection();
		try {
			// URI.create throws IllegalArgumentException for a string that is not a valid URI, for
			// example one with a raw space. The connection is still returned.
			record("GET", URI.create(url.toString()), 0, start);
		} catch (IllegalArgumentException e) {
			// 地址不是合法的URI时不记录
		}
		return connection;
	}

	static void record(String method, URI uri, int status, long start) {
		ProxyContext proxy = ProxyContext.getInstance();
		if (proxy == null || uri == null) {
			return;
		}
		long elapsed = System.currentTimeMillis() - start;
		// A new SimpleDateFormat is made on each call because the class is not thread-safe and
		// record runs on whichever thread makes the call. The time is the start time, not the end.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start));
		proxy.getLogFiles().appendAccess(time + "\t" + method + "\t" + uri + "\t" + status + "\t" + elapsed);
		if (uri.getHost() != null) {
			int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
			// Only -1 is marked fail. Status 0 from openConnection or WebView and every HTTP code,
			// including 404 or 500, count as ok.
			proxy.getLogFiles().appendTcp(time + "\t" + uri.getHost() + ":" + port + "\t" + elapsed + "\t"
					+ (status == -1 ? "fail" : "ok"));
		}
	}
}
