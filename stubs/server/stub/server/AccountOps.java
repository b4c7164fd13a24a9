/*
 * Stand-in for the app's trading server: the operations of the account area — profit amount, member
 * info, real-name verification, pay password change, logout, the balance and profit records read
 * from Member.flows (the money moves MoneyOps and the trading ops record there) — and the download
 * QR image that the About and follow pages save (/h5/img/qrcode.png, a plain placeholder image).
 * Body field names are those the app's *Res classes read.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class AccountOps {

    /** Member.flows "account" of the balance and of the profit account (MoneyOps.flow). */
    static final String BALANCE = "cpb";
    static final String PROFIT = "profit";

    private AccountOps() {
    }

    static void register(TradeServer s) {
        s.op("getProfitAmount", AccountOps::getProfitAmount);
        s.op("getMemberInfo", AccountOps::getMemberInfo);
        s.op("realNameVerify", AccountOps::realNameVerify);
        s.op("modifyPayPasswd", AccountOps::modifyPayPasswd);
        s.op("listTrade", AccountOps::listTrade);
        s.op("accountFlow", AccountOps::accountFlow);
        s.op("logout", AccountOps::logout);
        s.path("/h5/img/qrcode.png", AccountOps::qrCode);
    }

    static String money(BigDecimal m) {
        return MoneyOps.money(m);
    }

    static String time(Object ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long) ms));
    }

    static int number(String s, int ifEmpty) throws TradeServer.Fail {
        try {
            return s == null || s.isEmpty() ? ifEmpty : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
    }

    /** AccountInfoRes: the profit account; all of it can be withdrawn, nothing is frozen. */
    static Object getProfitAmount(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("profitAmount", money(m.profit));
        body.put("freezeAmount", money(BigDecimal.ZERO));
        body.put("withdrawAmount", money(m.profit));
        return body;
    }

    static boolean certified(Member m) {
        return m.realName != null && m.idCard != null;
    }

    static Map<String, Object> identityCardBindInfo(Member m) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("yesNo", certified(m) ? "1" : "0");
        info.put("realName", certified(m) ? m.realName : null);
        info.put("identityCard", certified(m) ? m.idCard : null);
        return info;
    }

    /** MemberInfo: nickname, head image, Weibo binding, bound mobile and real-name state. */
    static Object getMemberInfo(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Map<String, Object> mobile = new LinkedHashMap<>();
        mobile.put("yesNo", "1");
        mobile.put("mobile", m.mobile);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("nickname", m.nickname);
        body.put("weiboBinded", m.weiboUid == null ? "0" : "1");
        body.put("img", m.headUrl);
        body.put("mobileBindInfo", mobile);
        body.put("identityCardBindInfo", identityCardBindInfo(m));
        return body;
    }

    /**
     * IsCertiFied: binds name and ID card after the pay password (checkPasswordEncrypt with the
     * session's salt) is checked. checkResult.errorCode "1" bound, "2" already certified or the ID
     * card is another member's, "3" wrong pay password.
     */
    static Object realNameVerify(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        String payPwd = c.need("payPwd");
        String realName = c.need("realName");
        String idCard = c.need("identityCard").toUpperCase();
        if (!idCard.matches("\\d{15}|\\d{17}[\\dX]")) {
            throw new TradeServer.Fail(1001, "身份证号码不正确");
        }
        String code = "1";
        String msg = "";
        if (!c.server().checkPayPwd(c.session(), m, payPwd)) {
            code = "3";
            msg = "支付密码错误";
        } else if (certified(m)) {
            code = "2";
            msg = "您已完成实名认证";
        } else {
            for (Member other : c.server().members.values()) {
                if (other != m && idCard.equals(other.idCard) && certified(other)) {
                    code = "2";
                    msg = "该身份证已被其他账户认证";
                }
            }
        }
        if ("1".equals(code)) {
            m.realName = realName;
            m.idCard = idCard;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("errorCode", code);
        result.put("errorMsg", msg);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("checkResult", result);
        body.put("identityCardBindInfo", identityCardBindInfo(m));
        return body;
    }

    /**
     * GetSaltRes: payPasswd is the old password (checkPasswordEncrypt), aesPayPasswd the new one
     * (setPasswordEncrypt), both with the session's salt; 2001 when the old one is wrong.
     */
    static Object modifyPayPasswd(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        if (!c.server().checkPayPwd(c.session(), m, c.need("payPasswd"))) {
            throw new TradeServer.Fail(2001, "原支付密码错误");
        }
        String kept = c.server().decryptPayPwd(c.session(), c.need("aesPayPasswd"));
        if (kept == null) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        m.payPwd = kept;
        return null;
    }

    /** GetCPBLoginRes: the session is no longer logged in. */
    static Object logout(TradeServer.Call c) {
        c.session().member = null;
        return null;
    }

    /**
     * The member's flows of the account, newest first, with their txId (position in Member.flows,
     * from 1), from the one before the cursor txId (0: the newest), at most limit.
     */
    static List<Map<String, Object>> page(Member m, String account, int cursor, int limit) {
        List<Map<String, Object>> page = new ArrayList<>();
        int from = cursor <= 0 ? m.flows.size() : Math.min(cursor - 1, m.flows.size());
        for (int i = from - 1; i >= 0 && page.size() < limit; i--) {
            Map<String, Object> f = m.flows.get(i);
            if (account.equals(f.get("account"))) {
                Map<String, Object> row = new LinkedHashMap<>(f);
                row.put("txId", i + 1);
                page.add(row);
            }
        }
        return page;
    }

    /** TradeDetail: the balance records after the cursor txId ("" the first page), rowCnt of them. */
    static Object listTrade(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> f : page(m, BALANCE, number(c.p("txId"), 0), number(c.need("rowCnt"), 0))) {
            BigDecimal balance = (BigDecimal) f.get("balance");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("txId", String.valueOf(f.get("txId")));
            item.put("businessId", new SimpleDateFormat("yyyyMMdd").format(new Date((Long) f.get("time")))
                    + String.format("%08d", (Integer) f.get("txId")));
            item.put("orderNo", f.get("orderNo"));
            item.put("orderType", f.get("type"));
            item.put("tradeOrderAmount", money((BigDecimal) f.get("amount")));
            item.put("availableAmount", money(balance));
            item.put("frozenAmount", money(BigDecimal.ZERO));
            item.put("totalBalance", money(balance));
            item.put("succeededTime", time(f.get("time")));
            item.put("currentStatus", "交易成功");
            items.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("items", items);
        return body;
    }

    /** AccountFlow: the profit records (account "5") after startId (0 the first page), limit of them. */
    static Object accountFlow(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        if (!"5".equals(c.need("account"))) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        List<Map<String, Object>> trades = new ArrayList<>();
        for (Map<String, Object> f : page(m, PROFIT, number(c.need("startId"), 0), number(c.need("limit"), 0))) {
            Map<String, Object> trade = new LinkedHashMap<>();
            trade.put("txId", f.get("txId"));
            trade.put("remark", f.get("type"));
            trade.put("operateTime", time(f.get("time")));
            trade.put("dealAmount", money((BigDecimal) f.get("amount")));
            trade.put("balance", money((BigDecimal) f.get("balance")));
            trade.put("orderNo", f.get("orderNo"));
            trade.put("flag", "N");
            trades.add(trade);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("trades", trades);
        return body;
    }

    private static byte[] qrPng;

    /**
     * The download QR image (a plain placeholder: one dark square on white). The app's HttpHelper keeps
     * the Set-Cookie of every reply as its session, so the session cookie that came is sent back.
     */
    static synchronized void qrCode(HttpExchange ex) throws IOException {
        if (qrPng == null) {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 120, 120);
            g.setColor(Color.DARK_GRAY);
            g.fillRect(12, 12, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            qrPng = out.toByteArray();
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String part : String.join(";", cookies).split(";")) {
                if (part.trim().startsWith(TradeServer.COOKIE + "=")) {
                    ex.getResponseHeaders().add("Set-Cookie", part.trim() + "; Path=/");
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, qrPng.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(qrPng);
        }
    }
}
