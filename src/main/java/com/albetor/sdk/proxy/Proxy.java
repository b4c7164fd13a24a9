/*
 * Static entry point for the host app: it starts the runtime once through ProxyContext and holds
 * the WebView monitoring flag. It also reports the SDK version and a proxy address, which is null
 * here.
 */
package com.albetor.sdk.proxy;

import android.content.Context;

/**
 * SDK 入口
 */
public final class Proxy {
    /**
     * Sent as sdkVersion in each upload.
     */
    private static final String VERSION = "2.0.0";

    /**
     * Volatile because it is set on the caller's thread and read on whatever thread loads WebView
     * pages.
     */
    private static volatile boolean webviewSupported;

    private Proxy() {
    }

    /**
     * 启动 SDK，只在第一次调用时生效
     */
    public static void start(Context context) {
        // The application context is preferred so the runtime does not keep an Activity alive. It
        // falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        ProxyContext.start(app != null ? app : context);
    }

    /**
     * 开启WebView的监测：之后经WebviewInstrumentation加载的页面记入访问日志
     */
    public static void supportWebview(Context context) {
        webviewSupported = true;
    }

    public static boolean isWebviewSupported() {
        return webviewSupported;
    }

    /**
     * 本地隧道代理的地址，没有隧道在运行时为null（隧道是原生库，这里没有）
     */
    public static Address getAddress() {
        return null;
    }

    public static String getVersion() {
        return VERSION;
    }
}
