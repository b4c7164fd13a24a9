/*
 * Reads a crash file as UTF-8 text and turns it into a CrashLog holding a chosen cause line, a
 * gzip-compressed copy of the whole trace and a flag for whether the trace mentions the app's own
 * code. Callers use load, which wraps the path in a File and passes it to loadFromFile, which
 * opens the stream for parseStream. A missing, unreadable or empty file yields null. The setters
 * are private, so only parseStream fills in a CrashLog.
 */
package com.albetor.sdk.crash;

import com.albetor.sdk.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class CrashLog {
    private String causeLine;
    private boolean fromApp;
    private byte[] traceBytes;
    private static final String EMPTY = "";

    /**
     * Returns null when the file is null or absent, and also when parseStream throws, because the
     * catch swallows every Throwable, including the one parseStream rethrows.
     */
    private static CrashLog loadFromFile(File crashFile) {
        CrashLog crashLog = null;

        if (crashFile != null && crashFile.exists()) {
            try {
                crashLog = parseStream(new FileInputStream(crashFile));
            } catch (Throwable e) {
                // An unreadable crash file yields no log.
            }
        }
        return crashLog;
    }

    private static CrashLog parseStream(InputStream stream) {
        BufferedReader bufferedReader = null;
        // Stays true until the first line has been offered as the fallback cause.
        boolean isCauseLine = true;
        CrashLog crashLog = new CrashLog();
        StringBuffer trace = new StringBuffer();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Each line gets its newline back, so the compressed text has every line ending as
                // "\n".
                trace.append(line+"\n");
                // A later "Caused by" line overwrites an earlier one. For the lines
                // "RuntimeException: x", "at ...", "Caused by: IOException: y", the cause line
                // ends up as the third.
                if (line.contains("Caused by")) {
                    crashLog.setCauseLine(line);
                }
                // Only the first line can reach this with causeLine still null. If that line is
                // not a "Caused by" line, it becomes the cause until one appears.
                if (isCauseLine && crashLog.getCauseLine() == null) {
                    crashLog.setCauseLine(line);
                    isCauseLine = false;
                }
            }
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e2) {
            }
        } catch (FileNotFoundException e3) {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e4) {
            }
            return null;
        } catch (IOException e5) {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e6) {
            }
            return null;
        } catch (Throwable th) {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e7) {
            }
            throw th;
        }
        try {
            // A file with no lines gives null rather than a log with an empty trace.
            if (trace.length() != 0) {
                String str = trace.toString();
                if (CrashLog.isAppTrace(str)) {
                    crashLog.setFromApp(true);
                }
                // getBytes uses the platform default charset, and an exception from gzip also
                // makes the result null.
                crashLog.setTrace(FileUtils.gzip(str.getBytes()));
            } else {
                crashLog = null;
            }
        } catch (Exception e11) {
            crashLog = null;
        }
        return crashLog;
    }

    public static CrashLog load(String crashFilePath) {
        return loadFromFile(new File(crashFilePath));
    }

    private void setFromApp(boolean isFromApp) {
        this.fromApp = isFromApp;
    }

    private void setTrace(byte[] trace) {
        this.traceBytes = trace;
    }

    private void setCauseLine(String causeLine) {
        this.causeLine = causeLine;
    }

    /**
     * A trace counts as the app's own when it mentions "com.albetor" or "libwsld" anywhere, including
     * in messages.
     */
    private static boolean isAppTrace(String strTrace) {
        if (strTrace.contains("com.albetor")) {
            return true;
        } else if (strTrace.contains("libwsld")) {
            return true;
        } else {
            return false;
        }
    }

    public final String getCauseLine() {
        return this.causeLine;
    }

    public final boolean isFromApp() {
        return this.fromApp;
    }

    public final byte[] getTrace() {
        return this.traceBytes;
    }
}
