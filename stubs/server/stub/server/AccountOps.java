/*
 * Stand-in for the app's trading server: the operations of the account area — profit amount, member
 * info, real-name verification, pay password change, logout, the balance and profit records read
 * from Member.flows (the money moves MoneyOps and the trading ops record there), the settled gold and
 * stock orders and the detail of the order a profit came from (read from GoldOrderOps and StockOps),
 * the member's price objections (ObjectionOps) — and the download QR image that the About and follow
 * pages save (/h5/img/qrcode.png, a plain placeholder image). Body field names are those the app's
 * *Res classes read.
 *
 * Lists are paged as the app asks: by the txId of the last record shown (records), by the orderNo of
 * the last order shown (orders, objections), newest first, so a record that comes in between pages
 * neither repeats nor hides one.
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
        s.op("accountOrderDetail", AccountOps::accountOrderDetail);
        s.op("auCheckTradeRecords", AccountOps::auCheckTradeRecords);
        s.op("tpoTransactionRecordsAll", AccountOps::tpoTransactionRecordsAll);
        s.op("dissentList", AccountOps::dissentList);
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

    /** Settles what the trading ops have due, so that their flows are in Member.flows (Call.member). */
    static void settleDue(TradeServer.Call c, Member m) {
        GoldOrderOps.orders(m, c.now());
        StockOps stocks = StockOps.of(c.server());
        if (stocks != null) {
            stocks.page(m, null, 0, true, c.now());
        }
    }

    /** The settled gold order a flow came from (its orderNo, settled at the flow's time), or null. */
    static GoldOrderOps.GoldOrder goldOrder(TradeServer.Call c, Member m, Map<String, Object> f) {
        GoldOrderOps.GoldOrder o = GoldOrderOps.order(m, (String) f.get("orderNo"), c.now());
        return o != null && o.clearTime == (Long) f.get("time") ? o : null;
    }

    /** The settled stock order a flow came from, or null. */
    static StockOps.Order stockOrder(TradeServer.Call c, Member m, Map<String, Object> f) {
        StockOps stocks = StockOps.of(c.server());
        StockOps.Order o = stocks == null ? null : stocks.order(m, (String) f.get("orderNo"), c.now());
        return o != null && o.status == 8 && o.settleTime == (Long) f.get("time") ? o : null;
    }

    /**
     * The merchantOrderNo of a stock order: gold and stock orders are numbered apart, so a stock one
     * carries its order type before the number (a gold one is its number, as the objections know it).
     */
    static String stockMerchantNo(String orderNo) {
        return "tpo" + orderNo;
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

    /**
     * AccountFlow: the profit records (account "5") after startId (0 the first page), limit of them; a
     * record of a settled order has flag "Y", its merchantOrderNo and productType (accountOrderDetail).
     */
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
            if (goldOrder(c, m, f) != null) {
                trade.put("merchantOrderNo", f.get("orderNo"));
                trade.put("productType", GoldMarket.PRODUCT);
                trade.put("flag", "Y");
            } else if (stockOrder(c, m, f) != null) {
                trade.put("merchantOrderNo", stockMerchantNo((String) f.get("orderNo")));
                trade.put("productType", "product_stock");
                trade.put("flag", "Y");
            }
            trades.add(trade);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("trades", trades);
        return body;
    }

    /** AccountOrderDetailRes: the settled gold or stock order of a profit record (its merchantOrderNo). */
    static Object accountOrderDetail(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        String orderNo = c.need("orderNo");
        String merchantOrderNo = c.need("merchantOrderNo");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orderNo", orderNo);
        body.put("merchantOrderNo", merchantOrderNo);
        body.put("buyMode", "市价买入");
        GoldOrderOps.GoldOrder g = merchantOrderNo.equals(orderNo) ? GoldOrderOps.order(m, orderNo, c.now()) : null;
        StockOps stocks = StockOps.of(c.server());
        StockOps.Order s = merchantOrderNo.equals(stockMerchantNo(orderNo)) && stocks != null
                ? stocks.order(m, orderNo, c.now()) : null;
        if (g != null && g.clearTime != 0) {
            body.put("orderId", g.orderId());
            body.put("orderType", "au");
            body.put("productName", GoldMarket.STOCK_NAME);
            body.put("stockCode", GoldMarket.STOCK_CODE);
            body.put("stockName", GoldMarket.STOCK_NAME);
            body.put("buyType", String.valueOf(g.buyType));
            body.put("stockCount", "1");
            body.put("zsAmount", g.zsFund.toPlainString());
            body.put("createTime", GoldOrderOps.time(g.createTime, "yyyy-MM-dd HH:mm:ss"));
            body.put("endTime", GoldOrderOps.time(g.endTime, "yyyy-MM-dd HH:mm"));
            body.put("buyPrice", GoldMarket.money(g.buyPrice));
            body.put("buyTime", String.valueOf(g.buyTime / 1000));
            body.put("sellPrice", GoldMarket.money(g.sellPrice));
            body.put("sellTime", String.valueOf(g.sellTime / 1000));
            body.put("sellMode", GoldOrderOps.SELL_MODE[g.clearType]);
            body.put("clearTime", String.valueOf(g.clearTime / 1000));
            body.put("clearTypeDesc", GoldOrderOps.CLEAR_DESC[g.clearType]);
            body.put("offerorProfitLoss", g.profitLoss.toPlainString());
            body.put("userProfit", g.userProfit.toPlainString());
            body.put("profitLoss", g.lossCompensate.toPlainString());
        } else if (s != null && s.status == 8) {
            body.put("orderId", s.orderNo);
            body.put("orderType", "tpo");
            body.put("productName", StockOps.PRODUCT_NAME);
            body.put("stockCode", s.stock.code);
            body.put("stockName", s.stock.name);
            body.put("buyType", "0");
            body.put("stockAmount", String.valueOf(s.fund));
            body.put("stockCount", String.valueOf(s.amount));
            body.put("zsAmount", money(s.zsFund));
            body.put("createTime", time(s.createTime));
            body.put("endTime", time(s.endTime));
            body.put("buyPrice", StockOps.price(s.buyPrice));
            body.put("buyTime", String.valueOf(s.buyTime / 1000));
            body.put("sellPrice", StockOps.price(s.sellPrice));
            body.put("sellTime", String.valueOf(s.sellTime / 1000));
            body.put("sellMode", s.settleKind == 7 ? "止损卖出" : s.settleKind == 6 ? "到期卖出" : "市价卖出");
            body.put("clearTime", String.valueOf(s.settleTime / 1000));
            body.put("clearTypeDesc", s.settleKind == 7 ? "止损结算" : s.settleKind == 6 ? "到期结算" : "卖出结算");
            body.put("offerorProfitLoss", money(s.pnl));
            body.put("userProfit", money(s.traderGains));
            body.put("profitLoss", money(s.lossCop));
        } else {
            throw new TradeServer.Fail(20106, "订单不存在");
        }
        return body;
    }

    /** AuCheckOrdersRes: the member's settled gold orders (interfaceType "YP") below startId, limit of them. */
    static Object auCheckTradeRecords(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldOps.market(c);
        int startId = number(c.need("startId"), 0);
        int limit = number(c.need("limit"), 0);
        List<Map<String, Object>> orders = new ArrayList<>();
        for (GoldOrderOps.GoldOrder o : GoldOrderOps.orders(m, c.now())) {
            if (orders.size() == limit) {
                break;
            }
            if (o.clearTime == 0 || (startId > 0 && o.orderNo >= startId)) {
                continue;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNo", o.orderNo);
            r.put("dealType", String.valueOf(o.buyType));
            r.put("buyPrice", GoldMarket.money(o.buyPrice));
            r.put("sellPrice", GoldMarket.money(o.sellPrice));
            r.put("offerorProfitLoss", o.profitLoss.toPlainString());
            r.put("checkOutProfitLoss", o.checkOut.toPlainString());
            r.put("checkOutTypeDesc", GoldOrderOps.CLEAR_DESC[o.clearType]);
            r.put("checkOutDate", GoldOrderOps.time(o.clearTime, "yyyy-MM-dd HH:mm"));
            orders.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orders", orders);
        return body;
    }

    /** HcallOrdersRes: the member's settled stock orders below startId, limit of them. */
    static Object tpoTransactionRecordsAll(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        int limit = number(c.need("limit"), 0);
        StockOps stocks = StockOps.of(c.server());
        List<Map<String, Object>> records = new ArrayList<>();
        for (StockOps.Order o : stocks == null ? new ArrayList<StockOps.Order>()
                : stocks.page(m, c.need("startId"), limit, true, c.now())) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNo", Integer.parseInt(o.orderNo));
            r.put("stockName", o.stock.name);
            r.put("applyAmount", String.valueOf(o.fund));
            r.put("createTime", (int) (o.createTime / 1000));
            r.put("buyPrice", StockOps.price(o.buyPrice));
            r.put("sellPrice", StockOps.price(o.sellPrice));
            r.put("offerorProfitLoss", money(o.pnl));
            r.put("checkOutProfitLoss", money(o.pnl));
            r.put("traderGains", money(o.traderGains));
            r.put("lossCop", money(o.lossCop));
            r.put("checkOutType", String.valueOf(o.settleKind));
            r.put("checkOutStateDesc", o.settleKind == 7 ? "止损结算" : o.settleKind == 6 ? "到期结算" : "卖出结算");
            r.put("checkOutDate", time(o.settleTime));
            records.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", records);
        return body;
    }

    /**
     * ObjectionDeclareDao: the member's objections by order, the highest orderNo first, those of orders
     * below startId ("0" the first page); a page ends with the last objection of an order (at least
     * limit of them). status "0" waiting for the reply, "2" replied.
     */
    static Object dissentList(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        int startId = number(c.need("startId"), 0);
        int limit = number(c.need("limit"), 0);
        List<ObjectionOps.Objection> all = ObjectionOps.list(m);
        all.sort((a, b) -> Long.compare(Long.parseLong(b.orderNo), Long.parseLong(a.orderNo)));
        List<Map<String, Object>> dissents = new ArrayList<>();
        String last = null;
        for (ObjectionOps.Objection o : all) {
            if (startId > 0 && Long.parseLong(o.orderNo) >= startId) {
                continue;
            }
            if (dissents.size() >= limit && !o.orderNo.equals(last)) {
                break;
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("orderNo", o.orderNo);
            d.put("orderType", o.orderType);
            d.put("orderId", o.orderId);
            d.put("type", o.type);
            d.put("status", o.replyTime(c.now()) == 0 ? "0" : "2");
            dissents.add(d);
            last = o.orderNo;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("dissents", dissents);
        return body;
    }

    private static byte[] qrPng;

    /** The download QR image (a plain placeholder: one dark square on white); it sets no cookie. */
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
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, qrPng.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(qrPng);
        }
    }
}
