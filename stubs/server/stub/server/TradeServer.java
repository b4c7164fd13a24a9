/*
 * Stand-in for the app's trading server, which can't be had. It answers the form POSTs the app sends
 * to R.string.service_platform (http://127.0.0.1:18089/cpb/service) with the JSON head/body the app's
 * *Res classes read. No canned answers: all state (sessions, members, pay passwords, SMS codes, ...)
 * is kept in memory and computed from the requests. Each area registers its operations here.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TradeServer {

    public static final int SUCCESS = 100;
    public static final int SESSION_TIMEOUT = 1002;
    public static final String SERVICE_PATH = "/cpb/service";
    static final String COOKIE = "JSESSIONID";

    /** An operation of the trading API, selected by the form field operationType. */
    public interface Op {
        /** The value returned becomes the reply's body (null gives {}). */
        Object handle(Call c) throws Fail;
    }

    /** An error reply: code and msg go into head, the body is empty unless one is given. */
    public static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;
        public final transient Object body;

        public Fail(int code, String msg) {
            this(code, msg, null);
        }

        public Fail(int code, String msg, Object body) {
            super(msg);
            this.code = code;
            this.body = body;
        }
    }

    /** A client session, found by the JSESSIONID cookie. */
    public static class Session {
        public final String id;
        /** The logged-in member, or null. */
        public volatile Member member;
        /** Per-session values of the operations (salt, flow state, ...). */
        public final Map<String, Object> scratch = new ConcurrentHashMap<>();
        /** The time of the session's last request, ms. */
        volatile long lastUsed;

        Session(String id, long now) {
            this.id = id;
            this.lastUsed = now;
        }
    }

    /** One request to the trading API. */
    public class Call {
        private final Map<String, String> params;
        private final Session session;
        private final long now;

        Call(Map<String, String> params, Session session, long now) {
            this.params = params;
            this.session = session;
            this.now = now;
        }

        /** The parameter, or null when not sent. */
        public String p(String name) {
            return params.get(name);
        }

        /** The parameter; missing or empty fails with 1001. */
        public String need(String name) throws Fail {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new Fail(1001, "参数错误");
            }
            return v;
        }

        public Session session() {
            return session;
        }

        /**
         * The logged-in member, with the gold and stock settlements it has due brought in (so that
         * every balance and profit answered is current); fails with SESSION_TIMEOUT when the session
         * has none.
         */
        public Member member() throws Fail {
            Member m = session.member;
            if (m == null) {
                throw new Fail(SESSION_TIMEOUT, "登录超时");
            }
            AccountOps.settleDue(this, m);
            return m;
        }

        public TradeServer server() {
            return TradeServer.this;
        }

        /** The time of this request in ms, the head's serverTime. */
        public long now() {
            return now;
        }
    }

    public final Map<String, Member> members = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Op> ops = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final AtomicLong memberSeq = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;

    private TradeServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(SERVICE_PATH, this::service);
        LoginOps.register(this);
        AccountOps.register(this);
        GoldOps.register(this);
        GoldOrderOps.register(this);
        MoneyOps.register(this);
        SdkOps.register(this);
        StockOps.register(this);
    }

    /** Starts on 127.0.0.1, port from the system property stub.port (default 18089). */
    public static TradeServer start() throws IOException {
        TradeServer s = new TradeServer(Integer.getInteger("stub.port", 18089));
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The trading API's URL (the app's service_platform). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + SERVICE_PATH;
    }

    public void op(String name, Op op) {
        ops.put(name, op);
    }

    /** Adds another path (SDK servers, H5 pages). */
    public void path(String path, HttpHandler h) {
        http.createContext(path, h);
    }

    /** Added to the real clock, so that time limits can be reached without waiting (advance). */
    private volatile long clockOffset;

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock forward by ms (an hour's objection limit, a new trading day). */
    public synchronized void advance(long ms) {
        clockOffset += ms;
    }

    /** A new member with a unique id, kept under its mobile. */
    public Member newMember(String mobile) {
        Member m = new Member("M" + memberSeq.incrementAndGet(), mobile);
        // a setting: money a new member already holds, as if paid in outside the app (top-ups stay unpaid)
        m.balance = new java.math.BigDecimal(System.getProperty("stub.openingBalance", "0"));
        SdkOps.headUrl(this, m);
        members.put(mobile, m);
        return m;
    }

    /** A session logged in as the member (tests log in this way); its id is the JSESSIONID cookie's value. */
    public String login(Member m) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        Session s = new Session(hex(b), now());
        s.member = m;
        sessions.put(s.id, s);
        return s.id;
    }

    // ---- SMS gateway ----

    /** Makes a random 6-digit code for the mobile, prints it (the SMS) and returns it. */
    public String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return code;
    }

    /** The last code sent to the mobile, or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public boolean checkSms(String mobile, String code) {
        return code != null && mobile != null && code.equals(smsCodes.get(mobile));
    }

    // ---- checks of what the app's crypto (JniEncryptI) produces ----

    /** SHA-256 of the UTF-8 bytes as lowercase hex. */
    static String sha256(String s) {
        return hex(digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** AES-256/ECB/PKCS5 decryption of hex with the key SHA-256(key); null when it doesn't decrypt. */
    static String aesDecrypt(String hex, String key) {
        if (hex == null || key == null || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (NumberFormatException | GeneralSecurityException e) {
            return null;
        }
    }

    /** A fresh random salt, kept in the session for the next pay password. */
    public String newSalt(Session s) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String salt = hex(b);
        s.scratch.put("salt", salt);
        return salt;
    }

    /** The pay password the app set (setPasswordEncrypt) → sha256(clear) to keep; null if it doesn't decrypt. */
    String decryptPayPwd(Session s, String cipher) {
        return aesDecrypt(cipher, (String) s.scratch.get("salt"));
    }

    /** Whether sent (checkPasswordEncrypt with the session's salt) matches the member's pay password. */
    boolean checkPayPwd(Session s, Member m, String sent) {
        String salt = (String) s.scratch.get("salt");
        return salt != null && m != null && m.payPwd != null && sha256(m.payPwd + salt).equals(sent);
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    // ---- the trading API ----

    private void service(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            long now = now();
            Session session = session(ex, now);
            int code = SUCCESS;
            String msg = "成功";
            JsonElement body;
            try {
                String name = params.get("operationType");
                Op op = name == null ? null : ops.get(name);
                if (op == null) {
                    throw new Fail(1000, "未知操作");
                }
                // operations run one at a time, so they share the state without further locks
                synchronized (this) {
                    Object result = op.handle(new Call(params, session, now));
                    body = result == null ? new JsonObject() : gson.toJsonTree(result);
                }
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
                body = f.body == null ? new JsonObject() : gson.toJsonTree(f.body);
            }
            JsonObject head = new JsonObject();
            head.addProperty("code", code);
            head.addProperty("msg", msg);
            head.addProperty("serverTime", String.valueOf(now));
            JsonObject reply = new JsonObject();
            reply.add("head", head);
            reply.add("body", body);
            send(ex, 200, gson.toJson(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        }
    }

    /**
     * The session of the JSESSIONID cookie; a new one when none or an unknown one came, or when the
     * session was idle longer than the setting stub.sessionIdle (seconds; unset: never), which forgets
     * it, so that what needs a login answers SESSION_TIMEOUT. The cookie is set on every reply.
     */
    private Session session(HttpExchange ex, long now) {
        Session s = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals(COOKIE)) {
                        s = sessions.get(part.substring(eq + 1).trim());
                    }
                }
            }
        }
        String idle = System.getProperty("stub.sessionIdle");
        if (s != null && idle != null && now - s.lastUsed > Long.parseLong(idle) * 1000) {
            sessions.remove(s.id);
            s = null;
        }
        if (s == null) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            s = new Session(hex(b), now);
            sessions.put(s.id, s);
        }
        s.lastUsed = now;
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.id + "; Path=/");
        return s;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
