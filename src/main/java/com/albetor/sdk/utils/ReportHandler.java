/*
 * Logs SDK errors instead of rethrowing them.
 */
package com.albetor.sdk.utils;

import android.util.Log;

import com.albetor.sdk.proxy.ProxyContext;

/**
 * SDK 内部错误的处理：吞掉异常，记到SDK日志里，不影响宿主应用
 */
public final class ReportHandler {
    private static final String TAG = "albetor-sdk";

    private static final ReportHandler instance = new ReportHandler();

    private ReportHandler() {
    }

    public static ReportHandler getInstance() {
        return instance;
    }

    public void handle(Throwable tr) {
        reportError(tr);
    }

    /**
     * Always logs the throwable with its stack trace at warn level. When the SDK is running it
     * also logs the throwable's text at info through ProxyContext, so the error then shows twice.
     */
    public void reportError(Throwable tr) {
        ProxyContext context = ProxyContext.getInstance();
        if (context != null) {
            context.log("error: " + tr);
        }
        Log.w(TAG, "sdk error", tr);
    }
}
