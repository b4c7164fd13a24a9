/*
 * Writes a throwable's stack trace to the crash file, where ProxyContext reads it on the next
 * start.
 */
package com.albetor.sdk.utils;

import com.albetor.sdk.proxy.ProxyContext;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * 把崩溃的堆栈写入崩溃文件，下次启动时由CrashLog读取
 */
public final class CrashReporter {

    private static final CrashReporter instance = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    /**
     * Does nothing before the SDK has started. The stream is opened without append, so the file
     * holds only the latest trace. Any failure while writing is swallowed without a log.
     */
    public void saveError(Throwable e) {
        ProxyContext context = ProxyContext.getInstance();
        if (context == null) {
            return;
        }
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(context.getLogFiles().getCrashPath()), "utf-8"));
            try {
                e.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (Throwable ignore) {
        }
    }
}
