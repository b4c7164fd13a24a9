/*
 * Logging entry points that take a tag and a message; every body is empty, so calls produce no
 * output.
 */
package unnamed;

public class LogUtil {

    public static void logVerbose(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }
}
