/*
 * Stand-in for the servers the app's logs and the monitoring SDK talk to, which can't be had: the
 * trading API's uploadLog, the SDK's node list server (reportNodeList) and log report server, the
 * speed-test nodes (port 80 of this machine) and the members' head images. What they receive is
 * read as the app/SDK sends it (Deflate+Base64; JSON with XXTEA+Base64 fields under the SDK's key;
 * multipart with gzip) and kept in memory; answers are computed from it.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

public class SdkOps {
    /** The SDK's keys as its code has them (placeholders). */
    static final String XXTEA_KEY = "YOUR_XXTEA_KEY";
    static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    public static final String NODE_LIST_PATH = "/sdk/frontoffice/reportNodeList";
    public static final String LOG_REPORT_PATH = "/sdk/logReport";
    /** The type of the SDK's crash reports. */
    public static final String CRASH = "wspx-crash";
    public static final String PROBE_PATH = "/sdk/probe";
    public static final String HEAD_PATH = "/head/";
    /** The speed test probes every node on port 80. */
    static final int NODE_PORT = 80;

    private static final Map<TradeServer, SdkOps> all = new ConcurrentHashMap<>();

    /** A log file the app uploaded (uploadLog): its name and text. */
    public static class LogFile {
        public final String name;
        public final String text;

        LogFile(String name, String text) {
            this.name = name;
            this.text = text;
        }
    }

    /** A batch of SDK log lines (type wspx-tcp or wspx-access), or the trace of a crash report (CRASH). */
    public static class LogBatch {
        public final String type;
        public final boolean start;
        public final List<String> lines;

        LogBatch(String type, boolean start, List<String> lines) {
            this.type = type;
            this.start = start;
            this.lines = lines;
        }
    }

    /** A speed-test report: the nodes as sent and the node chosen (null when none answered). */
    public static class NodeReport {
        public final String imei;
        public final JsonArray nodes;
        public final String best;

        NodeReport(String imei, JsonArray nodes, String best) {
            this.imei = imei;
            this.nodes = nodes;
            this.best = best;
        }
    }

    public final List<LogFile> logFiles = new CopyOnWriteArrayList<>();
    public final List<LogBatch> logBatches = new CopyOnWriteArrayList<>();
    public final List<NodeReport> nodeReports = new CopyOnWriteArrayList<>();
    private final Map<String, AtomicInteger> headFetches = new ConcurrentHashMap<>();
    private final TradeServer server;

    private SdkOps(TradeServer server) {
        this.server = server;
    }

    static void register(TradeServer s) {
        SdkOps ops = new SdkOps(s);
        all.put(s, ops);
        s.op("uploadLog", ops::uploadLog);
        s.path(NODE_LIST_PATH, ops::reportNodeList);
        s.path(LOG_REPORT_PATH, ops::logReport);
        s.path(HEAD_PATH, ops::head);
        try {
            HttpServer nodes = HttpServer.create(new InetSocketAddress("127.0.0.1", NODE_PORT), 0);
            nodes.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-node");
                t.setDaemon(true);
                return t;
            }));
            nodes.createContext(PROBE_PATH, SdkOps::probe);
            nodes.start();
        } catch (IOException e) {
            // another server of this machine answers the probes, or none may listen here
            System.out.println("speed-test node: port " + NODE_PORT + " not bound (" + e.getMessage() + ")");
        }
    }

    /** The SDK/log state of that server. */
    public static SdkOps of(TradeServer s) {
        return all.get(s);
    }

    // ---- uploadLog (trading API) ----

    /** UploadLogRes: body.name, the file kept. value is the file Deflate+Base64. */
    private Object uploadLog(TradeServer.Call c) throws TradeServer.Fail {
        String name = c.need("name");
        String text;
        try {
            byte[] deflated = Base64.getDecoder().decode(c.need("value"));
            text = new String(TradeServer.readAll(new InflaterInputStream(new ByteArrayInputStream(deflated))),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | IOException e) {
            throw new TradeServer.Fail(1001, "日志格式错误");
        }
        logFiles.add(new LogFile(name, text));
        System.out.println("LOG uploadLog " + name + ", " + text.split("\n").length + " records");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", name);
        return body;
    }

    /** The records (JSON lines) of all uploaded log files. */
    public List<JsonObject> logRecords() {
        List<JsonObject> records = new ArrayList<>();
        for (LogFile f : logFiles) {
            for (String line : f.text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    records.add(JsonParser.parseString(line).getAsJsonObject());
                }
            }
        }
        return records;
    }

    // ---- the SDK's node list server ----

    /**
     * The best node of a report: among the nodes that answered 200 the one with the shortest
     * response time; null when none answered.
     */
    static String bestNode(JsonArray nodes) {
        String best = null;
        int bestTime = Integer.MAX_VALUE;
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            int time = n.get("responseTime").getAsInt();
            if (n.get("statusCode").getAsInt() == 200 && time < bestTime) {
                best = n.get("ip").getAsString();
                bestTime = time;
            }
        }
        return best;
    }

    private void reportNodeList(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject req = JsonParser.parseString(new String(TradeServer.readAll(ex.getRequestBody()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (!authorized(str(req, "timestamp"), str(req, "packageName"), str(req, "authKey"))) {
                reply.addProperty("success", false);
                reply.addProperty("errorMsg", "authKey error");
            } else {
                String list = Xxtea.decrypt(str(req, "nodeInfoList"), XXTEA_KEY);
                JsonArray nodes = list == null ? new JsonArray() : JsonParser.parseString(list).getAsJsonArray();
                String best = bestNode(nodes);
                nodeReports.add(new NodeReport(Xxtea.decrypt(str(req, "imei"), XXTEA_KEY), nodes, best));
                System.out.println("SDK reportNodeList " + nodes + " best " + best);
                reply.addProperty("success", best != null);
                if (best != null) {
                    reply.addProperty("node", best);
                } else {
                    reply.addProperty("errorMsg", "no node answered");
                }
            }
        } catch (RuntimeException e) {
            reply.addProperty("success", false);
            reply.addProperty("errorMsg", "bad request");
        }
        sendText(ex, 200, Xxtea.encrypt(reply.toString(), XXTEA_KEY));
    }

    // ---- the SDK's log report server ----

    private void logReport(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            sendText(ex, 400, "no multipart");
            return;
        }
        Map<String, byte[]> parts = multipart(TradeServer.readAll(ex.getRequestBody()), type.substring(b + 9).trim());
        String text = s(parts.get("timestamp"));
        if (!authorized(text, s(parts.get("packageName")), s(parts.get("authKey"))) || parts.get("filename") == null) {
            sendText(ex, 403, "refused");
            return;
        }
        String lines = new String(TradeServer.readAll(new GZIPInputStream(new ByteArrayInputStream(parts.get("filename")))),
                StandardCharsets.UTF_8);
        List<String> list = new ArrayList<>();
        for (String line : lines.split("\n")) {
            if (!line.isEmpty()) {
                list.add(line);
            }
        }
        logBatches.add(new LogBatch(s(parts.get("type")), "1".equals(s(parts.get("start"))), Collections.unmodifiableList(list)));
        if (CRASH.equals(s(parts.get("type")))) {
            // a crash report: its trace is the batch; the line names where it came from and its cause
            System.out.println("SDK crash (" + ("1".equals(s(parts.get("fromApp"))) ? "sdk" : "app") + ") "
                    + s(parts.get("causeLine")) + ", trace of " + list.size() + " lines");
        } else {
            System.out.println("SDK log " + s(parts.get("type")) + " batch of " + list.size() + " lines");
        }
        sendText(ex, 200, "{\"success\":true}");
    }

    /** The batches of that type (wspx-tcp, wspx-access, CRASH). */
    public List<LogBatch> batches(String type) {
        List<LogBatch> list = new ArrayList<>();
        for (LogBatch batch : logBatches) {
            if (type.equals(batch.type)) {
                list.add(batch);
            }
        }
        return list;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        // ISO-8859-1 maps bytes 1:1 to chars, so the binary parts come back unchanged
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delimiter, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = all.substring(start, headEnd);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            pos = next + 2;
        }
        return parts;
    }

    // ---- speed-test nodes ----

    /** A node answers a probe that carries the SDK's auth header; any other request is refused. */
    static void probe(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("X-MAA-Auth");
        boolean ok = auth != null && !auth.isEmpty();
        sendText(ex, ok ? 200 : 403, ok ? "node ok" : "refused");
    }

    // ---- head images ----

    /**
     * The member's head image URL: the one kept, else a picture served here (kept from then on).
     */
    public static String headUrl(TradeServer s, Member m) {
        if (m.headUrl == null || m.headUrl.isEmpty()) {
            String base = s.url().substring(0, s.url().length() - TradeServer.SERVICE_PATH.length());
            m.headUrl = base + HEAD_PATH + m.memberId + ".png";
        }
        return m.headUrl;
    }

    /** How many times the image at that path (e.g. /head/M10001.png) was fetched. */
    public int headFetches(String path) {
        AtomicInteger n = headFetches.get(path);
        return n == null ? 0 : n.get();
    }

    /** A small PNG of one colour taken from the member id. */
    private void head(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith(".png")) {
            sendText(ex, 404, "not found");
            return;
        }
        System.out.println("HEAD " + path + " fetch " + headFetches.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet());
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    // ---- helpers ----

    /** authKey = md5(timestamp + ACCESS_KEY + packageName), as the SDK computes it. */
    static boolean authorized(String timestamp, String packageName, String authKey) {
        return timestamp != null && packageName != null && authKey != null
                && md5Hex(timestamp + ACCESS_KEY + packageName).equals(authKey);
    }

    private static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static String s(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * XXTEA with Base64, as the SDK's protocol has it: little-endian words, the byte length as an
     * extra last word, the key zero-padded to four words.
     */
    static final class Xxtea {
        private static final int DELTA = 0x9e3779b9;

        static String encrypt(String text, String key) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            if (data.length == 0) {
                return "";
            }
            int[] v = toInts(data, true);
            int[] k = key(key);
            int n = v.length - 1, z = v[n], y, sum = 0, e, p, q = 6 + 52 / (n + 1);
            while (q-- > 0) {
                sum += DELTA;
                e = (sum >>> 2) & 3;
                for (p = 0; p < n; p++) {
                    y = v[p + 1];
                    z = v[p] += mx(sum, y, z, p, e, k);
                }
                y = v[0];
                z = v[n] += mx(sum, y, z, p, e, k);
            }
            return Base64.getEncoder().encodeToString(toBytes(v, v.length * 4));
        }

        /** null when it doesn't decrypt (wrong key or data). */
        static String decrypt(String base64, String key) {
            if (base64 == null) {
                return null;
            }
            byte[] data = Base64.getDecoder().decode(base64);
            if (data.length == 0) {
                return "";
            }
            int[] v = toInts(data, false);
            int[] k = key(key);
            int n = v.length - 1, z, y = v[0], e, p, q = 6 + 52 / (n + 1), sum = q * DELTA;
            while (sum != 0) {
                e = (sum >>> 2) & 3;
                for (p = n; p > 0; p--) {
                    z = v[p - 1];
                    y = v[p] -= mx(sum, y, z, p, e, k);
                }
                z = v[n];
                y = v[0] -= mx(sum, y, z, p, e, k);
                sum -= DELTA;
            }
            int len = v[n];
            if (len < 0 || len > n * 4) {
                return null;
            }
            return new String(toBytes(v, len), StandardCharsets.UTF_8);
        }

        private static int mx(int sum, int y, int z, int p, int e, int[] k) {
            return ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
        }

        private static int[] key(String key) {
            int[] k = toInts(key.getBytes(StandardCharsets.UTF_8), false);
            int[] four = new int[Math.max(4, k.length)];
            System.arraycopy(k, 0, four, 0, k.length);
            return four;
        }

        private static int[] toInts(byte[] b, boolean withLength) {
            int n = (b.length + 3) >>> 2;
            int[] v = new int[withLength ? n + 1 : n];
            if (withLength) {
                v[n] = b.length;
            }
            for (int i = 0; i < b.length; i++) {
                v[i >>> 2] |= (b[i] & 0xff) << ((i & 3) << 3);
            }
            return v;
        }

        private static byte[] toBytes(int[] v, int len) {
            byte[] b = new byte[len];
            for (int i = 0; i < len; i++) {
                b[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
            }
            return b;
        }
    }
}
