/*
 * Stand-in for the app's trading server: the operations of the trading shell and the gold quote page
 * (balance, auHq, auHqChart, auMsg), priced from GoldMarket. Body field names are those the app's
 * *Res classes read (CpbBalanceAccountRes, G_buyMainHq, G_buyMainHqChart, G_getMsgList).
 */
package stub.server;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoldOps {

    /** The fromTime of each member's last chart request ("" for a full load). */
    private static final Map<String, String> chartFrom = new ConcurrentHashMap<>();

    private GoldOps() {
    }

    static void register(TradeServer s) {
        s.op("balance", GoldOps::balance);
        s.op("auHq", GoldOps::auHq);
        s.op("auHqChart", GoldOps::auHqChart);
        s.op("auMsg", GoldOps::auMsg);
        H5Pages.register(s);
    }

    /** What the member's last auHqChart asked: its fromTime, "" without one, null when none came. */
    public static String lastChartFrom(Member m) {
        return chartFrom.get(m.memberId);
    }

    /** The gold market of the product; 20104 (no quote) for the products that have none. */
    static GoldMarket market(TradeServer.Call c) throws TradeServer.Fail {
        if (!GoldMarket.PRODUCT.equals(c.need("interfaceType"))) {
            throw new TradeServer.Fail(20104, "暂无行情");
        }
        return GoldMarket.get();
    }

    /** CpbBalanceAccountRes: body.availableBalance of the logged-in member. */
    static Object balance(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("availableBalance", m.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return body;
    }

    /** G_buyMainHq: the quote now, with the session's start, end and expire time (s). */
    static Object auHq(TradeServer.Call c) throws TradeServer.Fail {
        GoldMarket.Quote q = market(c).quote(c.now());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("startTime", q.session.start);
        body.put("endTime", q.session.end);
        body.put("expireTime", q.session.expire());
        body.put("stockCode", GoldMarket.STOCK_CODE);
        body.put("stockExchange", GoldMarket.EXCHANGE);
        body.put("stockName", GoldMarket.STOCK_NAME);
        body.put("newPrice", GoldMarket.money(q.newPrice));
        body.put("buyPrice", GoldMarket.money(q.buyPrice));
        body.put("sellPrice", GoldMarket.money(q.sellPrice));
        body.put("buyNumber", String.valueOf(q.buyNumber));
        body.put("sellNumber", String.valueOf(q.sellNumber));
        return body;
    }

    /**
     * G_buyMainHqChart: the minute closes of the last started session up to now, or only those after
     * fromTime (s). marketTime is the time of the last point (or fromTime when none is new);
     * highPrice/lowPrice span the open and the points so far.
     */
    static Object auHqChart(TradeServer.Call c) throws TradeServer.Fail {
        GoldMarket market = market(c);
        if (!GoldMarket.STOCK_CODE.equals(c.need("stockCode"))) {
            throw new TradeServer.Fail(20104, "暂无行情");
        }
        String from = c.p("fromTime");
        long fromTime;
        try {
            fromTime = from == null || from.isEmpty() ? Long.MIN_VALUE : Long.parseLong(from);
        } catch (NumberFormatException e) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        if (c.session().member != null) {
            chartFrom.put(c.session().member.memberId, from == null ? "" : from);
        }
        long sec = c.now() / 1000;
        GoldMarket.Session s = market.lastStarted(sec);
        int done = market.minutesDone(s, sec);
        double high = market.open(s);
        double low = high;
        List<Float> records = new ArrayList<>();
        long marketTime = fromTime == Long.MIN_VALUE ? s.start : fromTime;
        for (int i = 0; i < done; i++) {
            double p = market.close(s, i);
            high = Math.max(high, p);
            low = Math.min(low, p);
            long t = s.start + i * 60L;
            if (t > fromTime) {
                records.add((float) p);
                marketTime = t;
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("marketTime", marketTime);
        body.put("newPrice", (float) market.price(c.now()));
        body.put("highPrice", (float) high);
        body.put("lowPrice", (float) low);
        body.put("records", records);
        return body;
    }

    /** G_getMsgList: the notices of the market now, from startId, at most limit. */
    static Object auMsg(TradeServer.Call c) throws TradeServer.Fail {
        GoldMarket market = market(c);
        int startId;
        int limit;
        try {
            startId = Integer.parseInt(c.need("startId"));
            limit = Integer.parseInt(c.need("limit"));
        } catch (NumberFormatException e) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        long sec = c.now() / 1000;
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        SimpleDateFormat day = new SimpleDateFormat("MM-dd HH:mm");
        GoldMarket.Session last = market.lastStarted(sec);
        List<String> texts = new ArrayList<>();
        texts.add("黄金夜盘交易时间：每个交易日 " + hm.format(new Date(last.start * 1000)) + " 至次日 "
                + hm.format(new Date(last.end * 1000)));
        GoldMarket.Session closed = last.isOpen(sec) ? market.previous(last) : last;
        texts.add("上一交易时段收盘价 " + GoldMarket.money(market.close(closed, GoldMarket.MINUTES - 1)) + " 元/克");
        if (last.isOpen(sec)) {
            texts.add("本交易时段开盘价 " + GoldMarket.money(market.open(last)) + " 元/克，最新价 "
                    + GoldMarket.money(market.price(c.now())) + " 元/克");
        } else {
            texts.add("下一交易时段 " + day.format(new Date(market.next(sec).start * 1000)) + " 开盘");
        }
        List<Map<String, Object>> msgs = new ArrayList<>();
        for (int i = Math.max(0, startId); i < texts.size() && msgs.size() < limit; i++) {
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("msgId", i + 1);
            msg.put("msg", texts.get(i));
            msgs.add(msg);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("msgs", msgs);
        return body;
    }
}
