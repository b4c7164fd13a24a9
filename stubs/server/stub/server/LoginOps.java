/*
 * Stand-in for the app's trading server: the operations of the login area — salt, app safety check,
 * version check, registration and the reset of the pay password by phone, SMS code and ID card,
 * log in by mobile and pay password or by a Weibo account, Weibo bindings, nicknames, the session
 * check of the gesture lock and the pay-password check of the account settings (logout: AccountOps).
 * Members are kept by mobile (TradeServer.members); the steps of a flow (its id, the mobile, whether
 * the SMS code and the ID card were checked, the Weibo account signed in with) are kept in the
 * session. Body field names are those the app's *Res classes read.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LoginOps {

    /** The app's package: safeCheck expects sha256 of it (no signing certificate under Robolectric). */
    static final String PACKAGE = "com.valnolor.cpb";

    /** Head code of setPayPwd in flow 5 when the new pay password is the one kept already. */
    static final int SAME_PAY_PWD = 1906;
    /** Head code of a wrong or stale SMS code. */
    static final int WRONG_SMS_CODE = 2002;
    /** Where the update file is served (the versionCheck url unless stub.updateUrl is set). */
    static final String UPDATE_PATH = "/download/cpb.apk";

    private LoginOps() {
    }

    static void register(TradeServer s) {
        s.op("getSalt", LoginOps::getSalt);
        s.op("safeCheck", LoginOps::safeCheck);
        s.op("versionCheck", LoginOps::versionCheck);
        s.op("validateMobile", LoginOps::validateMobile);
        s.op("sendSmsCode", LoginOps::sendSmsCode);
        s.op("resendSmsCode", LoginOps::resendSmsCode);
        s.op("validateSmsCode", LoginOps::validateSmsCode);
        s.op("validateIdentityCard", LoginOps::validateIdentityCard);
        s.op("setPayPwd", LoginOps::setPayPwd);
        s.op("mobileLogin", LoginOps::mobileLogin);
        s.op("weiboLogin", LoginOps::weiboLogin);
        s.op("validatePayPwd", LoginOps::validatePayPwd);
        s.op("bindWeiBo", LoginOps::bindWeiBo);
        s.op("getNickname", LoginOps::getNickname);
        s.op("setNickname", LoginOps::setNickname);
        s.op("getUserInfo", LoginOps::getUserInfo);
        s.op("checkPayPwd", LoginOps::checkPayPwd);
        s.path(UPDATE_PATH, LoginOps::update);
        // a setting: a member who has only a Weibo account, "uid,nickname", as accounts made outside this
        // app are (no mobile yet: flow 3 binds one); kept under "weibo:" + uid until then
        String weibo = System.getProperty("stub.weiboMember");
        if (weibo != null) {
            String[] w = weibo.split(",", 2);
            Member m = s.newMember("weibo:" + w[0]);
            m.mobile = null;
            m.weiboUid = w[0];
            m.nickname = w.length > 1 ? w[1] : null;
        }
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
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("checkResult", result(ok ? "1" : "0", ok ? "" : "应用校验失败，请重新安装"));
        return body;
    }

    /**
     * VersionCheckingRes: body.type "1" (update offered) when the latest version differs from the
     * app's (known from its safeCheck), "2" (update forced) when the app's is also below the setting
     * stub.forceBelow, else "0"; newestVersion, releaseNotes, url. The latest version is the system
     * property stub.latestVersion, by default the app's own; the url is stub.updateUrl, by default the
     * file served here (UPDATE_PATH).
     */
    static Object versionCheck(TradeServer.Call c) {
        String current = (String) c.session().scratch.get("appVersion");
        String latest = System.getProperty("stub.latestVersion", current);
        boolean update = latest != null && !latest.equals(current);
        String forceBelow = System.getProperty("stub.forceBelow");
        boolean forced = update && current != null && forceBelow != null && compareVersions(current, forceBelow) < 0;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("type", forced ? "2" : update ? "1" : "0");
        body.put("newestVersion", latest);
        if (update) {
            body.put("releaseNotes", "发现新版本" + latest + (forced ? "，请更新后使用。" : "，是否更新？"));
            body.put("url", System.getProperty("stub.updateUrl", c.server().url().replace(TradeServer.SERVICE_PATH, UPDATE_PATH)));
        }
        return body;
    }

    /** The update file: a zip, as an APK is, holding the latest version's number. */
    static void update(HttpExchange ex) throws IOException {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(System.getProperty("stub.latestVersion", "").getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, apk.size());
        try (OutputStream out = ex.getResponseBody()) {
            apk.writeTo(out);
        }
    }

    /** Compares dotted versions number by number ("1.0.9" is below "1.0.10"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // ---- flows by phone: 1 register, 2/3 Weibo account without a member/mobile, 4/5 reset the pay
    // password, 7 bind a mobile before the pay-password check, 8 SMS check of a Weibo login ----

    /**
     * ValidateMobile: body.yesNo "1" when the mobile has an account; body.checkResult.errorCode "1"
     * when the flow may go on with this mobile, and then the SMS code is sent: flow 1 needs a new
     * mobile, flows 4 and 5 a registered one, flows 3 and 7 one no other member has.
     */
    static Object validateMobile(TradeServer.Call c) throws TradeServer.Fail {
        String flowId = c.need("flowId");
        String mobile = mobile(c.need("mobile"));
        Member m = c.server().members.get(mobile);
        String msg = "";
        switch (flowId) {
        case "1":
            msg = m != null ? "该手机号已注册" : "";
            break;
        case "4":
        case "5":
            msg = m == null ? "该手机号尚未注册" : "";
            break;
        case "3":
        case "7":
            Member weibo = byWeibo(c.server(), (String) c.session().scratch.get("weiboUid"));
            msg = m != null && m != weibo ? "该手机号已绑定其他账号" : "";
            break;
        case "2":
            break;
        default:
            throw new TradeServer.Fail(1001, "参数错误");
        }
        if (msg.isEmpty()) {
            startFlow(c, flowId, mobile);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("yesNo", m != null ? "1" : "0");
        body.put("checkResult", result(msg.isEmpty() ? "1" : "0", msg));
        return body;
    }

    /** ResendSmsCode.sendSmsCode, flow 8: the SMS code to the mobile of the Weibo account signed in with. */
    static Object sendSmsCode(TradeServer.Call c) throws TradeServer.Fail {
        String flowId = c.need("flowId");
        String mobile = mobile(c.need("mobile"));
        Member weibo = byWeibo(c.server(), (String) c.session().scratch.get("weiboUid"));
        if (!"8".equals(flowId) || weibo == null || !mobile.equals(weibo.mobile)) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        startFlow(c, flowId, mobile);
        return null;
    }

    /** ResendSmsCode: a new code to the mobile of the flow under way. */
    static Object resendSmsCode(TradeServer.Call c) throws TradeServer.Fail {
        String mobile = (String) c.session().scratch.get("flowMobile");
        if (mobile == null) {
            throw new TradeServer.Fail(1001, "请重新获取验证码");
        }
        c.server().sendSms(mobile);
        return null;
    }

    /**
     * ValidateSmsCode: body.correct "1" and identityCardBinded "1" when the member of the mobile has
     * an ID card (checked next); a wrong code answers WRONG_SMS_CODE.
     */
    static Object validateSmsCode(TradeServer.Call c) throws TradeServer.Fail {
        Map<String, Object> flow = c.session().scratch;
        String mobile = (String) flow.get("flowMobile");
        if (mobile == null || !c.need("flowId").equals(flow.get("flowId"))) {
            throw new TradeServer.Fail(1001, "请先获取验证码");
        }
        if (!c.server().checkSms(mobile, c.need("smsCode"))) {
            throw new TradeServer.Fail(WRONG_SMS_CODE, "验证码错误，请重新输入");
        }
        flow.put("smsOk", Boolean.TRUE);
        Member m = c.server().members.get(mobile);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("correct", "1");
        body.put("identityCardBinded", m != null && m.idCard != null ? "1" : "0");
        return body;
    }

    /** ValidateIdentityCard: body.yesNo "1" when the number is that of the flow's member. */
    static Object validateIdentityCard(TradeServer.Call c) throws TradeServer.Fail {
        Map<String, Object> flow = c.session().scratch;
        Member m = smsChecked(c);
        boolean ok = m != null && m.idCard != null && m.idCard.equalsIgnoreCase(c.need("identityCard").trim());
        if (ok) {
            flow.put("idOk", Boolean.TRUE);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("yesNo", ok ? "1" : "0");
        return body;
    }

    /**
     * SetPayPwd (payPwd = setPasswordEncrypt with the session's salt): keeps sha256 of the new pay
     * password on the flow's member — a new member in flow 1 (and in 2 when the mobile has none), the
     * Weibo account bound in 2 and 3, in 3 the Weibo account's member, which gets the mobile — and logs the session in, except in flow 5, which sends the user
     * to log in again. Answers the member's data.
     */
    static Object setPayPwd(TradeServer.Call c) throws TradeServer.Fail {
        String flowId = c.need("flowId");
        Map<String, Object> flow = c.session().scratch;
        Member m = smsChecked(c);
        if (!flowId.equals(flow.get("flowId"))) {
            throw new TradeServer.Fail(1001, "请先验证手机号");
        }
        if (m != null && m.idCard != null && flow.get("idOk") == null) {
            throw new TradeServer.Fail(1001, "请先验证身份证号");
        }
        String kept = c.server().decryptPayPwd(c.session(), c.need("payPwd"));
        if (kept == null) {
            throw new TradeServer.Fail(1001, "支付密码格式错误");
        }
        String mobile = (String) flow.get("flowMobile");
        Member weibo = "3".equals(flowId) ? byWeibo(c.server(), (String) flow.get("weiboUid")) : null;
        if (m == null && weibo != null && weibo.mobile == null) {
            // the Weibo account's member, which has no mobile yet, gets the checked one
            c.server().members.values().remove(weibo);
            weibo.mobile = mobile;
            c.server().members.put(mobile, weibo);
            m = weibo;
        } else if (m == null && ("1".equals(flowId) || "2".equals(flowId) || "3".equals(flowId))) {
            m = c.server().newMember(mobile);
        } else if (m == null || "1".equals(flowId)) {
            throw new TradeServer.Fail(1001, "1".equals(flowId) ? "该手机号已注册" : "该手机号尚未注册");
        }
        if ("2".equals(flowId) || "3".equals(flowId)) {
            bindWeibo(c, m, (String) flow.get("weiboUid"));
        }
        if ("5".equals(flowId) && kept.equals(m.payPwd)) {
            endFlow(c);
            throw new TradeServer.Fail(SAME_PAY_PWD, "新支付密码与原支付密码相同，请使用原支付密码登录", memberBody(m));
        }
        m.payPwd = kept;
        endFlow(c);
        if (!"5".equals(flowId)) {
            c.session().member = m;
        }
        return memberBody(m);
    }

    // ---- log in ----

    /**
     * LoginRes (payPwd = checkPasswordEncrypt with the session's salt): checkResult.errorCode "1"
     * logs the session in, "3" is a wrong pay password, "0" an unknown mobile.
     */
    static Object mobileLogin(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.server().members.get(mobile(c.need("mobile")));
        String code = m == null ? "0" : c.server().checkPayPwd(c.session(), m, c.need("payPwd")) ? "1" : "3";
        Map<String, Object> body = m == null ? new LinkedHashMap<>() : memberBody(m);
        body.put("checkResult", result(code, "0".equals(code) ? "该手机号尚未注册，请先注册" : "3".equals(code) ? "支付密码错误，请重新输入" : ""));
        if (m != null) {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("realName", m.realName);
            card.put("nickname", m.nickname);
            card.put("yesNo", m.idCard != null ? "1" : "0");
            body.put("identityCardBindInfo", card);
        }
        if ("1".equals(code)) {
            c.session().member = m;
        }
        return body;
    }

    /**
     * WeiboLogin (uid and access token of the Weibo sign-in): body.active "1" when a member has this
     * Weibo account, with its memberId and mobileBindInfo; the session is logged in only after the
     * pay password (flow 6) or the SMS code (flow 8) is checked.
     */
    static Object weiboLogin(TradeServer.Call c) throws TradeServer.Fail {
        String uid = c.need("uid");
        c.need("token");
        endFlow(c);
        c.session().scratch.put("weiboUid", uid);
        Member m = byWeibo(c.server(), uid);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("active", m != null ? "1" : "0");
        if (m != null) {
            body.put("memberId", m.memberId);
            Map<String, Object> bind = new LinkedHashMap<>();
            bind.put("yesNo", m.mobile != null ? "1" : "0");
            bind.put("mobile", m.mobile);
            body.put("mobileBindInfo", bind);
        }
        return body;
    }

    /**
     * ValidatePayPwd: the pay password of the Weibo account signed in with (flow 6), or of the member
     * of the SMS-checked mobile, which then gets the Weibo account (flow 7). checkResult.errorCode "1"
     * logs the session in, "3" is a wrong pay password.
     */
    static Object validatePayPwd(TradeServer.Call c) throws TradeServer.Fail {
        String flowId = c.need("flowId");
        String uid = (String) c.session().scratch.get("weiboUid");
        Member m = "7".equals(flowId) ? smsChecked(c) : byWeibo(c.server(), uid);
        if (m == null || !("6".equals(flowId) || "7".equals(flowId))) {
            throw new TradeServer.Fail(1001, "请重新登录");
        }
        boolean ok = c.server().checkPayPwd(c.session(), m, c.need("payPwd"));
        Map<String, Object> body = memberBody(m);
        body.put("checkResult", result(ok ? "1" : "3", ok ? "" : "支付密码错误，请重新输入"));
        if (ok) {
            if ("7".equals(flowId)) {
                bindWeibo(c, m, uid);
                body.putAll(memberBody(m));
            }
            endFlow(c);
            c.session().member = m;
        }
        return body;
    }

    /** BindWeiBoRes: binds the Weibo account to the logged-in member; errorCode "0" when another member has it. */
    static Object bindWeiBo(TradeServer.Call c) throws TradeServer.Fail {
        Member me = c.member();
        String uid = c.need("uid");
        Member other = byWeibo(c.server(), uid);
        boolean ok = other == null || other == me;
        if (ok) {
            me.weiboUid = uid;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("wbId", me.weiboUid);
        body.put("headImgURL", me.headUrl);
        body.put("checkResult", result(ok ? "1" : "0", ok ? "" : "该微博账号已经被绑定"));
        return body;
    }

    /** NickNameRes: the nickname of the member with the Weibo account, else of the logged-in member; "" when none is set. */
    static Object getNickname(TradeServer.Call c) throws TradeServer.Fail {
        String uid = c.p("weiboUid");
        Member m = uid == null || uid.isEmpty() ? c.member() : byWeibo(c.server(), uid);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("nickname", m == null || m.nickname == null ? "" : m.nickname);
        return body;
    }

    /** NickNameRes: sets the logged-in member's nickname, 2 to 6 Chinese characters. */
    static Object setNickname(TradeServer.Call c) throws TradeServer.Fail {
        Member me = c.member();
        String nickname = c.need("nickname").trim();
        if (!nickname.matches("[\\u4e00-\\u9fa5]{2,6}")) {
            throw new TradeServer.Fail(1001, "昵称请输入2-6个汉字");
        }
        me.nickname = nickname;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("nickname", nickname);
        return body;
    }

    /** GetUserInfo: the logged-in member (SESSION_TIMEOUT when the session has none). */
    static Object getUserInfo(TradeServer.Call c) throws TradeServer.Fail {
        Member me = c.member();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("realName", me.realName);
        body.put("mobile", me.mobile);
        body.put("headImgURL", me.headUrl);
        body.put("id", me.memberId);
        return body;
    }

    /** CheckPayPwd: the logged-in member's pay password; errorCode "1" right, "3" wrong. */
    static Object checkPayPwd(TradeServer.Call c) throws TradeServer.Fail {
        Member me = c.member();
        boolean ok = c.server().checkPayPwd(c.session(), me, c.need("payPwd"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("checkResult", result(ok ? "1" : "3", ok ? "" : "支付密码错误，请重新输入"));
        return body;
    }

    // ---- helpers ----

    /** An 11-digit mobile starting with 1, else 1001. */
    static String mobile(String mobile) throws TradeServer.Fail {
        if (!mobile.matches("1\\d{10}")) {
            throw new TradeServer.Fail(1001, "手机号格式不正确");
        }
        return mobile;
    }

    static Member byWeibo(TradeServer s, String uid) {
        if (uid == null) {
            return null;
        }
        for (Member m : s.members.values()) {
            if (uid.equals(m.weiboUid)) {
                return m;
            }
        }
        return null;
    }

    /** Starts a flow on the mobile and sends it the SMS code. */
    private static void startFlow(TradeServer.Call c, String flowId, String mobile) {
        Map<String, Object> flow = c.session().scratch;
        endFlow(c);
        flow.put("flowId", flowId);
        flow.put("flowMobile", mobile);
        c.server().sendSms(mobile);
    }

    private static void endFlow(TradeServer.Call c) {
        Map<String, Object> flow = c.session().scratch;
        flow.remove("flowId");
        flow.remove("flowMobile");
        flow.remove("smsOk");
        flow.remove("idOk");
    }

    /** The member of the flow's mobile (null when it has none yet) once its SMS code was checked, else 1001. */
    private static Member smsChecked(TradeServer.Call c) throws TradeServer.Fail {
        Map<String, Object> flow = c.session().scratch;
        if (flow.get("smsOk") == null) {
            throw new TradeServer.Fail(1001, "请先验证手机号");
        }
        return c.server().members.get((String) flow.get("flowMobile"));
    }

    private static void bindWeibo(TradeServer.Call c, Member m, String uid) throws TradeServer.Fail {
        Member other = byWeibo(c.server(), uid);
        if (uid == null || other != null && other != m) {
            throw new TradeServer.Fail(1001, "该微博账号已经被绑定");
        }
        m.weiboUid = uid;
    }

    static Map<String, Object> result(String errorCode, String errorMsg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("errorCode", errorCode);
        result.put("errorMsg", errorMsg);
        return result;
    }

    /** What SetPayPwd, LoginRes and ValidatePayPwd read of a member. */
    static Map<String, Object> memberBody(Member m) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("memberId", m.memberId);
        body.put("mobile", m.mobile);
        body.put("wbId", m.weiboUid);
        body.put("bindUid", m.weiboUid != null ? "1" : "0");
        body.put("headImgURL", m.headUrl);
        body.put("realName", m.realName);
        return body;
    }
}
