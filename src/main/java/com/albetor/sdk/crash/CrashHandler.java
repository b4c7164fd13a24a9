package com.albetor.sdk.crash;

import com.albetor.sdk.utils.CrashReporter;

/**
 * The class is crash handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static String tag;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

        // Keep the previously installed handler so the crash is passed on.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Install CrashHandler.
     */
    public static void install() {
        // The constructor captures the current default before this call replaces it, so crashes
        // are chained to it; installing twice saves each crash twice.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    /**
     * Uncaught exception handler.
     *
     * @param t The crashed thread.
     * @param e The Throwable cause.
     */
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        CrashReporter.getInstance().saveError(e);

        // With no earlier handler, the crash ends here after being saved.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
