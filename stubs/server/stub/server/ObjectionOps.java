/*
 * Stand-in for the app's trading server: price objections (dissentView, addDissent) on the orders of
 * any order type ("au" gold, "tpo" stock). Each order type tells where its orders are (orderType());
 * an objection can be filed on the buy side ("1") within an hour of the buy and on the sell side ("2")
 * within an hour of the settlement, once per side. An operator's reply (replyTime, comment) comes
 * REPLY_DELAY after the filing and gives the market price of the contested moment beside the deal price.
 * Body field names are those of ObjectionDetailsRes and AddObjectionRes.
 */
package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ObjectionOps {

    /** Seconds after the buy or the settlement in which an objection can be filed (the app checks the same). */
    public static final long LIMIT = 3600;
    /** Milliseconds until the operator's reply. */
    public static final long REPLY_DELAY = 60_000;

    /** An order as the objections see it. Times in s; clearTime 0 while it is not settled. */
    public static final class Order {
        public final String orderNo;
        /** The id shown to the member ("操作编号"). */
        public final String orderId;
        public final long buyTime;
        public final long clearTime;
        public final double buyPrice;
        public final double sellPrice;
        /** The market price at the buy and at the settlement. */
        public final double buyMarket;
        public final double sellMarket;

        public Order(String orderNo, String orderId, long buyTime, long clearTime, double buyPrice, double sellPrice,
                double buyMarket, double sellMarket) {
            this.orderNo = orderNo;
            this.orderId = orderId;
            this.buyTime = buyTime;
            this.clearTime = clearTime;
            this.buyPrice = buyPrice;
            this.sellPrice = sellPrice;
            this.buyMarket = buyMarket;
            this.sellMarket = sellMarket;
        }
    }

    /** The orders of one order type. */
    public interface Orders {
        /** The member's order, or null when the member has none with this number. */
        Order find(Member m, String orderNo, long now);
    }

    /** A filed objection. */
    public static final class Objection {
        public final int id;
        public final Member member;
        public final String orderType;
        public final String orderNo;
        public final String orderId;
        /** "1" buy side, "2" sell side. */
        public final String type;
        public final String price;
        public final String reason;
        /** Filing time, ms. */
        public final long time;
        /** The end of the time limit, s. */
        public final long expireTime;
        /** The price the order traded at and the market price of that moment. */
        final double dealPrice;
        final double marketPrice;

        Objection(int id, Member member, String orderType, Order o, String type, String price, String reason, long time,
                long expireTime) {
            this.id = id;
            this.member = member;
            this.orderType = orderType;
            this.orderNo = o.orderNo;
            this.orderId = o.orderId;
            this.type = type;
            this.price = price;
            this.reason = reason;
            this.time = time;
            this.expireTime = expireTime;
            this.dealPrice = "1".equals(type) ? o.buyPrice : o.sellPrice;
            this.marketPrice = "1".equals(type) ? o.buyMarket : o.sellMarket;
        }

        /** The reply time in s, 0 while the operator has not replied. */
        public long replyTime(long now) {
            long t = time + REPLY_DELAY;
            return now >= t ? t / 1000 : 0;
        }

        /** The operator's reply, null before it. */
        public String comment(long now) {
            if (replyTime(now) == 0) {
                return null;
            }
            return "经核实，成交时市场价为" + GoldMarket.money(marketPrice) + "元，成交价" + GoldMarket.money(dealPrice)
                    + "元（含买卖价差）按当时行情成交，您申报的" + price + "元不予采纳。";
        }
    }

    private static final Map<String, Orders> types = new ConcurrentHashMap<>();
    private static final List<Objection> objections = new ArrayList<>();
    private static final AtomicInteger seq = new AtomicInteger(1);

    private ObjectionOps() {
    }

    static void register(TradeServer s) {
        s.op("dissentView", ObjectionOps::dissentView);
        s.op("addDissent", ObjectionOps::addDissent);
    }

    /** Makes the orders of orderType known to the objections. */
    public static void orderType(String orderType, Orders orders) {
        types.put(orderType, orders);
    }

    /** The member's objections, the newest first. */
    public static List<Objection> list(Member m) {
        List<Objection> out = new ArrayList<>();
        synchronized (objections) {
            for (Objection o : objections) {
                if (o.member == m) {
                    out.add(0, o);
                }
            }
        }
        return out;
    }

    static Objection find(Member m, String orderType, String orderNo, String type) {
        synchronized (objections) {
            for (Objection o : objections) {
                if (o.member == m && o.orderType.equals(orderType) && o.orderNo.equals(orderNo) && o.type.equals(type)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The order the request names, checking its order type and side; the number finds it whatever product type comes with it. */
    private static Order order(TradeServer.Call c, Member m) throws TradeServer.Fail {
        Orders orders = types.get(c.need("orderType"));
        String type = c.need("type");
        if (orders == null || !("1".equals(type) || "2".equals(type))) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        Order o = orders.find(m, c.need("orderNo"), c.now());
        if (o == null) {
            throw new TradeServer.Fail(20106, "订单不存在");
        }
        return o;
    }

    /** ObjectionDetailsRes: the objection on this side of the order, or an empty body when none was filed. */
    static Object dissentView(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        order(c, m);
        Objection o = find(m, c.p("orderType"), c.p("orderNo"), c.p("type"));
        Map<String, Object> body = new LinkedHashMap<>();
        if (o != null) {
            body.put("orderId", o.orderId);
            body.put("orderNo", o.orderNo);
            body.put("type", o.type);
            body.put("price", o.price);
            body.put("reason", o.reason);
            body.put("expireTime", String.valueOf(o.expireTime));
            body.put("replyTime", String.valueOf(o.replyTime(c.now())));
            body.put("comment", o.comment(c.now()));
        }
        return body;
    }

    /** AddObjectionRes: result "Y" once filed; refused after the time limit, twice on a side, or before a sale. */
    static Object addDissent(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Order o = order(c, m);
        String type = c.p("type");
        long from = "1".equals(type) ? o.buyTime : o.clearTime;
        if (from <= 0) {
            throw new TradeServer.Fail(20302, "该订单尚不能申报此价格的异议");
        }
        if (c.now() / 1000 - from > LIMIT) {
            throw new TradeServer.Fail(20301, "已超过异议申报时间");
        }
        if (find(m, c.p("orderType"), o.orderNo, type) != null) {
            throw new TradeServer.Fail(20303, "该价格已申报过异议");
        }
        String price = c.need("price").trim();
        if (!price.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(price).signum() <= 0) {
            throw new TradeServer.Fail(1001, "价格格式不正确");
        }
        String reason = c.need("reason").trim();
        if (reason.isEmpty()) {
            throw new TradeServer.Fail(1001, "请输入异议原因");
        }
        synchronized (objections) {
            objections.add(new Objection(seq.getAndIncrement(), m, c.p("orderType"), o, type, price, reason, c.now(),
                    from + LIMIT));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", "Y");
        return body;
    }
}
