/*
 * Stand-in for the app's trading server: the operations of the login area (salt, app safety check,
 * version check). Body field names are those the app's *Res classes read.
 */
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class LoginOps {

    /** The app's package: safeCheck expects sha256 of it (no signing certificate under Robolectric). */
    static final String PACKAGE = "com.valnolor.cpb";

    private LoginOps() {
    }

    static void register(TradeServer s) {
        s.op("getSalt", LoginOps::getSalt);
        s.op("safeCheck", LoginOps::safeCheck);
        s.op("versionCheck", LoginOps::versionCheck);
    }

    /** GetSalt / GetSaltRes: body.salt, kept in the session for the next pay password. */
    static Object getSalt(TradeServer.Call c) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("salt", c.server().newSalt(c.session()));
        return body;
    }

    /**
     * SafeCheckRes: appSafeCode = JniEncrypt.jniCheckAPP (64 hex chars) + the app version.
     * body.checkResult.errorCode "1" when the check value is this package's, else "0".
     */
    static Object safeCheck(TradeServer.Call c) throws TradeServer.Fail {
        String code = c.need("appSafeCode");
        boolean ok = code.startsWith(TradeServer.sha256(PACKAGE));
        if (ok) {
            c.session().scratch.put("appVersion", code.substring(64));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("errorCode", ok ? "1" : "0");
        result.put("errorMsg", ok ? "" : "应用校验失败，请重新安装");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("checkResult", result);
        return body;
    }

    /**
     * VersionCheckingRes: body.type "1" (update offered) when the latest version differs from the
     * app's (known from its safeCheck), else "0"; newestVersion, releaseNotes, url. The latest version
     * is the system property stub.latestVersion, by default the app's own.
     */
    static Object versionCheck(TradeServer.Call c) {
        String current = (String) c.session().scratch.get("appVersion");
        String latest = System.getProperty("stub.latestVersion", current);
        boolean update = latest != null && !latest.equals(current);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("type", update ? "1" : "0");
        body.put("newestVersion", latest);
        if (update) {
            body.put("releaseNotes", "发现新版本" + latest + "，是否更新？");
            body.put("url", System.getProperty("stub.updateUrl"));
        }
        return body;
    }
}
