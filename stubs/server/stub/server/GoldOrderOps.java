/*
 * Stand-in for the app's trading server: gold orders (黄金夜盘, interfaceType "YP"), priced from
 * GoldMarket. Risk and plans (auRisk, auConfRisk), orders created in four steps over time (auCreate,
 * auCreateState), open orders whose floating profit follows the quote (auTradeOrders, auTradeState),
 * selling (auSell), stop loss and the session's end, settlement (auCheckOrders) and order details
 * (auOrderDetails); gold orders are also known to the price objections (ObjectionOps, order type "au").
 * Body field names are those of G_getRisk, G_confRisk, G_create, G_createState, G_tradeOrders,
 * G_tradeState, G_sell, G_settlement and G_clear.
 *
 * The rules it keeps:
 * - A plan tier sets per lot the stop loss (zsFund), the deposit (earnest) and the price (fee); an
 *   order of n lots makes n orders of one lot, each paid from the balance with fee + earnest while the
 *   balance lasts, the others fail at the payment step. Plans are priced for half an hour (ruleId
 *   carries the period): an older ruleId gets 20102.
 * - The trading rules are confirmed once a session (riskId carries the session's day). auRisk answers
 *   riskType 2 while the market is closed or the balance pays no lot, 1 until the rules are confirmed,
 *   else 0; auCreate answers 90001 (rules to confirm) or 90002 (closed, no balance) when it isn't 0.
 * - An order is paid, frozen, delegated and declared, STEP each, then bought at the buy price (long) or
 *   the sell price (short) of that moment. Its floating profit is GRAMS times the move to the price it
 *   would close at. It closes when sold (市价卖出), when the loss reaches the stop loss (checked each
 *   second) or at the session's end, and settles 2 STEPs later: the deposit comes back less the loss
 *   (at most the deposit, 亏损补偿), and SHARE of a profit goes to the profit account (利润分成).
 * Money moves on Member.balance and Member.profit with a flow each (as MoneyOps records them).
 */
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class GoldOrderOps {

    /** Milliseconds each step takes: pay, freeze, delegate, declare; then selling and settling. */
    public static final long STEP = 500;
    /** Grams of a lot: its profit per 1.00 元/克. */
    public static final BigDecimal GRAMS = new BigDecimal(100);
    /** The member's share of a profit. */
    public static final BigDecimal SHARE = new BigDecimal("0.90");
    /** Seconds a plan's price holds. */
    public static final long PLAN_PERIOD = 1800;
    /** Most lots of one order. */
    public static final int MAX_LOTS = 8;
    /** Plan tiers, 元 per lot: stop loss (zsFund), deposit (earnest), price (fee). */
    static final String[][] TIERS = {{"200", "200", "18"}, {"500", "500", "38"}};
    /** Settled orders stay on the settlement tab for two days. */
    static final long SETTLED_SHOWN = 2 * 86400_000L;

    /** The texts of the order states 0..7 (the app's GoldOrderStateInfo). */
    static final String[] STATE_DESC = {"正在申购", "失败", "等待卖出", "市价卖出", "正在结算", "正在结算", "正在结算", "结算完毕"};
    /** By clearType: how the order closed. */
    static final String[] CLEAR_DESC = {"", "手动平仓", "止损平仓", "到期平仓"};
    static final String[] SELL_MODE = {"", "市价卖出", "止损卖出", "到期卖出"};
    static final int SOLD = 1;
    static final int STOP_LOSS = 2;
    static final int EXPIRED = 3;

    /** A gold order of one lot. Times in ms, 0 until they happen. */
    public static final class GoldOrder {
        public final TradeServer server;
        public final int orderNo;
        public final Member member;
        /** 0 long, 1 short. */
        public final int buyType;
        public final String ruleId;
        public final BigDecimal zsFund;
        public final BigDecimal earnest;
        public final BigDecimal fee;
        public final long createTime;
        /** Whether the balance paid it; an unpaid order fails at the payment step. */
        public final boolean paid;
        /** The session's end, when an open order is closed. */
        public final long endTime;
        public double buyPrice;
        public double buyMarket;
        public long buyTime;
        /** 0 open, else SOLD, STOP_LOSS, EXPIRED. */
        public int clearType;
        public double sellPrice;
        public double sellMarket;
        public long sellTime;
        public long clearTime;
        /** At settlement: the trade's profit, the settled profit, the member's share and the loss paid. */
        public BigDecimal profitLoss;
        public BigDecimal checkOut;
        public BigDecimal userProfit;
        public BigDecimal lossCompensate;
        /** The stop loss is checked up to here. */
        long checked;

        GoldOrder(TradeServer server, int orderNo, Member member, int buyType, String ruleId, String[] tier,
                long createTime, boolean paid, long endTime) {
            this.server = server;
            this.orderNo = orderNo;
            this.member = member;
            this.buyType = buyType;
            this.ruleId = ruleId;
            this.zsFund = new BigDecimal(tier[0]);
            this.earnest = new BigDecimal(tier[1]);
            this.fee = new BigDecimal(tier[2]);
            this.createTime = createTime;
            this.paid = paid;
            this.endTime = endTime;
        }

        /** The id shown to the member. */
        public String orderId() {
            return "AU" + new SimpleDateFormat("yyyyMMdd").format(new Date(createTime)) + orderNo;
        }

        /** The order state 0..7 at now (after update). */
        public int state(long now) {
            if (now < createTime + STEP) {
                return 0;
            }
            if (!paid) {
                return 1;
            }
            if (buyTime == 0) {
                return 0;
            }
            if (clearType == 0) {
                return 2;
            }
            if (clearTime == 0) {
                if (clearType == SOLD) {
                    return now < sellTime + STEP ? 3 : 4;
                }
                return clearType == STOP_LOSS ? 6 : 5;
            }
            return 7;
        }

        /** The step of the creation: 1 pay, 2 freeze, 3 delegate, 4 declare. */
        int createProcess(long now) {
            if (!paid) {
                return 1;
            }
            return (int) Math.min(4, 1 + (now - createTime) / STEP);
        }

        /** The price the order closes at: the sell price for a long order, the buy price for a short one. */
        double exit(GoldMarket.Quote q) {
            return buyType == 0 ? q.sellPrice : q.buyPrice;
        }

        /** The profit of closing at price. */
        BigDecimal profitAt(double price) {
            BigDecimal move = dec(price).subtract(dec(buyPrice));
            return (buyType == 0 ? move : move.negate()).multiply(GRAMS).setScale(2, RoundingMode.HALF_UP);
        }

        /** The floating profit at now: at the quote while open, at the sale once closed. */
        BigDecimal floating(long now) {
            if (buyTime == 0) {
                return BigDecimal.ZERO.setScale(2);
            }
            return profitAt(clearType == 0 ? exit(GoldMarket.get().quote(now)) : sellPrice);
        }
    }

    private static final Map<Member, List<GoldOrder>> orders = new ConcurrentHashMap<>();
    /** riskId of the rules each member confirmed. */
    private static final Map<Member, String> confirmed = new ConcurrentHashMap<>();
    private static final AtomicInteger seq = new AtomicInteger(100000);
    private static Thread ticker;

    private GoldOrderOps() {
    }

    static void register(TradeServer s) {
        s.op("auRisk", GoldOrderOps::auRisk);
        s.op("auConfRisk", GoldOrderOps::auConfRisk);
        s.op("auCreate", GoldOrderOps::auCreate);
        s.op("auCreateState", GoldOrderOps::auCreateState);
        s.op("auTradeOrders", GoldOrderOps::auTradeOrders);
        s.op("auTradeState", GoldOrderOps::auTradeState);
        s.op("auSell", GoldOrderOps::auSell);
        s.op("auCheckOrders", GoldOrderOps::auCheckOrders);
        s.op("auOrderDetails", GoldOrderOps::auOrderDetails);
        ObjectionOps.register(s);
        ObjectionOps.orderType("au", GoldOrderOps::objectionOrder);
        startTicker();
    }

    /** Stop losses, session ends and settlements happen while nobody asks: checked every second. */
    private static synchronized void startTicker() {
        if (ticker != null) {
            return;
        }
        ticker = new Thread(() -> {
            while (true) {
                for (List<GoldOrder> list : orders.values()) {
                    for (GoldOrder o : list) {
                        if (o.clearTime == 0) {
                            synchronized (o.server) {
                                update(o, o.server.now());
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stub-gold-orders");
        ticker.setDaemon(true);
        ticker.start();
    }

    // ---- for the other operations (account records, objections) ----

    /** The member's gold orders, the newest first, brought up to now. */
    public static List<GoldOrder> orders(Member m, long now) {
        List<GoldOrder> list = new ArrayList<>(orders.getOrDefault(m, new ArrayList<>()));
        for (GoldOrder o : list) {
            update(o, now);
        }
        list.sort((a, b) -> b.orderNo - a.orderNo);
        return list;
    }

    /** The member's order with this number, or null. */
    public static GoldOrder order(Member m, String orderNo, long now) {
        for (GoldOrder o : orders(m, now)) {
            if (String.valueOf(o.orderNo).equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    static ObjectionOps.Order objectionOrder(Member m, String orderNo, long now) {
        GoldOrder o = order(m, orderNo, now);
        if (o == null) {
            return null;
        }
        return new ObjectionOps.Order(String.valueOf(o.orderNo), o.orderId(), o.buyTime / 1000, o.clearTime / 1000,
                o.buyPrice, o.sellPrice, o.buyMarket, o.sellMarket);
    }

    // ---- the order's life ----

    /** Brings the order up to now: filled, stopped, closed at the session's end, settled. */
    static void update(GoldOrder o, long now) {
        if (!o.paid || o.clearTime != 0) {
            return;
        }
        GoldMarket market = GoldMarket.get();
        if (o.buyTime == 0) {
            long fill = o.createTime + 4 * STEP;
            if (now < fill) {
                return;
            }
            GoldMarket.Quote q = market.quote(fill);
            o.buyTime = fill;
            o.buyPrice = o.buyType == 0 ? q.buyPrice : q.sellPrice;
            o.buyMarket = q.newPrice;
            o.checked = fill;
        }
        if (o.clearType == 0) {
            BigDecimal stop = o.zsFund.negate();
            long to = Math.min(now, o.endTime);
            for (long t = o.checked + 1000; t <= to && o.clearType == 0; t += 1000) {
                o.checked = t;
                if (o.profitAt(o.exit(market.quote(t))).compareTo(stop) <= 0) {
                    close(o, STOP_LOSS, t);
                }
            }
            if (o.clearType == 0 && now >= o.endTime) {
                close(o, EXPIRED, o.endTime);
            }
        }
        if (o.clearType != 0 && now >= o.sellTime + 2 * STEP) {
            settle(o, o.sellTime + 2 * STEP);
        }
    }

    static void close(GoldOrder o, int clearType, long t) {
        GoldMarket.Quote q = GoldMarket.get().quote(t);
        o.clearType = clearType;
        o.sellTime = t;
        o.sellPrice = o.exit(q);
        o.sellMarket = q.newPrice;
    }

    /** The deposit back less the loss, the profit's share to the profit account. */
    static void settle(GoldOrder o, long t) {
        Member m = o.member;
        BigDecimal pl = o.profitAt(o.sellPrice);
        o.profitLoss = pl;
        if (pl.signum() > 0) {
            o.userProfit = pl.multiply(SHARE).setScale(2, RoundingMode.HALF_UP);
            o.lossCompensate = BigDecimal.ZERO.setScale(2);
            o.checkOut = pl;
        } else {
            o.userProfit = BigDecimal.ZERO.setScale(2);
            o.lossCompensate = pl.max(o.earnest.negate()).setScale(2);
            o.checkOut = o.lossCompensate;
        }
        o.clearTime = t;
        BigDecimal back = o.earnest.add(o.lossCompensate);
        if (back.signum() > 0) {
            m.balance = m.balance.add(back);
            flow(m, "cpb", "黄金保证金退还", back, o.orderNo, t);
        }
        if (o.userProfit.signum() > 0) {
            m.profit = m.profit.add(o.userProfit);
            flow(m, "profit", "黄金操盘收益", o.userProfit, o.orderNo, t);
        }
    }

    /** A change of the balance ("cpb") or profit ("profit") account, as MoneyOps.flow records it. */
    static void flow(Member m, String account, String type, BigDecimal change, int orderNo, long time) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("account", account);
        f.put("type", type);
        f.put("amount", change);
        f.put("balance", "cpb".equals(account) ? m.balance : m.profit);
        f.put("orderNo", String.valueOf(orderNo));
        f.put("time", time);
        m.flows.add(f);
    }

    // ---- risk and plans ----

    /** The rules' id of the session at sec: they are confirmed once a session. */
    static String riskId(long sec) {
        return "AURISK" + new SimpleDateFormat("yyyyMMdd").format(new Date(GoldMarket.get().lastStarted(sec).start * 1000));
    }

    static long period(long sec) {
        return sec / PLAN_PERIOD;
    }

    static String ruleId(long period, int tier) {
        return "AU" + period + "-" + (tier + 1);
    }

    /** The tier of a ruleId of the current period, or -1. */
    static int tier(String ruleId, long sec) {
        for (int i = 0; i < TIERS.length; i++) {
            if (ruleId(period(sec), i).equals(ruleId)) {
                return i;
            }
        }
        return -1;
    }

    static BigDecimal cost(String[] tier) {
        return new BigDecimal(tier[1]).add(new BigDecimal(tier[2]));
    }

    /** riskType and riskMsg of the member now. */
    static Object[] risk(Member m, long now) {
        long sec = now / 1000;
        if (!GoldMarket.get().isOpen(sec)) {
            return new Object[] {2, "当前为非交易时间，请在交易时段内下单"};
        }
        BigDecimal least = cost(TIERS[0]);
        for (String[] t : TIERS) {
            least = least.min(cost(t));
        }
        if (m.balance.compareTo(least) < 0) {
            return new Object[] {2, "您的余额不足" + least.toPlainString() + "元，请先充值"};
        }
        if (!riskId(sec).equals(confirmed.get(m))) {
            return new Object[] {1, "下单前请阅读并确认交易规则"};
        }
        return new Object[] {0, ""};
    }

    /** G_getRisk: the member's risk state, the plans of this half hour and the product. */
    static Object auRisk(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldOps.market(c);
        long sec = c.now() / 1000;
        Object[] risk = risk(m, c.now());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("riskId", riskId(sec));
        body.put("riskType", risk[0]);
        body.put("riskMsg", risk[1]);
        body.put("error", "");
        body.put("expireTime", String.valueOf((period(sec) + 1) * PLAN_PERIOD));
        body.put("stockCode", GoldMarket.STOCK_CODE);
        body.put("stockExchange", GoldMarket.EXCHANGE);
        body.put("stockName", GoldMarket.STOCK_NAME);
        List<Map<String, Object>> rules = new ArrayList<>();
        for (int i = 0; i < TIERS.length; i++) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("ruleId", ruleId(period(sec), i));
            r.put("zsFund", TIERS[i][0]);
            r.put("earnest", TIERS[i][1]);
            r.put("fee", TIERS[i][2]);
            rules.add(r);
        }
        body.put("rules", rules);
        return body;
    }

    /** G_confRisk: resultCode "Y" once the member confirmed the rules of this session. */
    static Object auConfRisk(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldOps.market(c);
        String riskId = c.need("riskId");
        if (!riskId.equals(riskId(c.now() / 1000))) {
            throw new TradeServer.Fail(1001, "交易规则已更新，请重新阅读");
        }
        confirmed.put(m, riskId);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("resultCode", "Y");
        return body;
    }

    // ---- orders ----

    static int number(TradeServer.Call c, String name, int min, int max) throws TradeServer.Fail {
        try {
            int n = Integer.parseInt(c.need(name));
            if (n >= min && n <= max) {
                return n;
            }
        } catch (NumberFormatException e) {
            // below
        }
        throw new TradeServer.Fail(1001, "参数错误");
    }

    /** G_create: one order a lot, paid while the balance lasts; body.orders their numbers. */
    static Object auCreate(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldMarket market = GoldOps.market(c);
        long now = c.now();
        int riskType = (Integer) risk(m, now)[0];
        if (riskType != 0) {
            throw new TradeServer.Fail(riskType == 1 ? 90001 : 90002, "风控信息已变化");
        }
        int tier = tier(c.need("ruleType"), now / 1000);
        if (tier < 0) {
            throw new TradeServer.Fail(20102, "方案已变更，请重新选择");
        }
        if (!GoldMarket.STOCK_CODE.equals(c.need("stockCode"))) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        int buyType = number(c, "buyType", 0, 1);
        int lots = number(c, "applyNumber", 1, MAX_LOTS);
        long endTime = market.lastStarted(now / 1000).end * 1000;
        BigDecimal cost = cost(TIERS[tier]);
        int[] numbers = new int[lots];
        List<GoldOrder> list = orders.computeIfAbsent(m, k -> new CopyOnWriteArrayList<>());
        for (int i = 0; i < lots; i++) {
            int no = seq.incrementAndGet();
            boolean paid = m.balance.compareTo(cost) >= 0;
            if (paid) {
                m.balance = m.balance.subtract(cost);
                flow(m, "cpb", "黄金下单", cost.negate(), no, now);
            }
            list.add(new GoldOrder(c.server(), no, m, buyType, ruleId(period(now / 1000), tier), TIERS[tier], now, paid,
                    endTime));
            numbers[i] = no;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orders", numbers);
        return body;
    }

    /** The member's orders named by the comma-joined orderNo. */
    static List<GoldOrder> named(TradeServer.Call c, Member m) throws TradeServer.Fail {
        List<GoldOrder> out = new ArrayList<>();
        for (String no : c.need("orderNo").split(",")) {
            GoldOrder o = order(m, no.trim(), c.now());
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * G_createState of the orders created together: the step the slowest unfinished one is at (4 when
     * none is left), createState 2 when all failed, else 1, and how many are done, failed, waiting.
     */
    static Object auCreateState(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldOps.market(c);
        List<GoldOrder> list = named(c, m);
        if (list.isEmpty()) {
            throw new TradeServer.Fail(20106, "订单不存在");
        }
        long now = c.now();
        int success = 0;
        int failed = 0;
        int wait = 0;
        int process = 4;
        for (GoldOrder o : list) {
            int state = o.state(now);
            if (state == 1) {
                failed++;
            } else if (state == 0) {
                wait++;
                process = Math.min(process, o.createProcess(now));
            } else {
                success++;
            }
        }
        if (failed == list.size()) {
            process = 1;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("createState", failed == list.size() ? 2 : 1);
        body.put("createProcess", process);
        body.put("successNumber", success);
        body.put("failedNumber", failed);
        body.put("waitNumber", wait);
        return body;
    }

    static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** What the sell tab shows of an order now. */
    static Map<String, Object> stateRow(GoldOrder o, long now) {
        int state = o.state(now);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("orderNo", String.valueOf(o.orderNo));
        r.put("orderState", state);
        r.put("orderStateDesc", STATE_DESC[state]);
        r.put("floatingProfitLoss", o.floating(now).toPlainString());
        r.put("newPrice", GoldMarket.money(GoldMarket.get().price(now)));
        return r;
    }

    /** G_tradeOrders: the member's unsettled orders (and those failed this session) of buyType (2 all), paged by orderNo. */
    static Object auTradeOrders(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldMarket market = GoldOps.market(c);
        int buyType = number(c, "buyType", 0, 2);
        int limit = number(c, "limit", 1, 100);
        String start = c.p("startId");
        int startId;
        try {
            startId = start == null || start.isEmpty() ? 0 : Integer.parseInt(start);
        } catch (NumberFormatException e) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        long now = c.now();
        long sessionStart = market.lastStarted(now / 1000).start * 1000;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (GoldOrder o : orders(m, now)) {
            int state = o.state(now);
            if ((buyType != 2 && o.buyType != buyType) || (startId > 0 && o.orderNo >= startId) || state == 7
                    || (state == 1 && o.createTime < sessionStart)) {
                continue;
            }
            if (rows.size() == limit) {
                break;
            }
            Map<String, Object> r = stateRow(o, now);
            r.put("buyType", o.buyType);
            r.put("buyPrice", GoldMarket.money(o.buyPrice));
            r.put("stopLossAmount", o.zsFund.toPlainString());
            r.put("createTime", time(o.createTime, "MM-dd HH:mm:ss"));
            rows.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orders", rows);
        return body;
    }

    /** G_tradeState: state, floating profit and price of the named orders. */
    static Object auTradeState(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldOps.market(c);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (GoldOrder o : named(c, m)) {
            rows.add(stateRow(o, c.now()));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orders", rows);
        return body;
    }

    /** G_sell: closes an order waiting to be sold at the market price now. */
    static Object auSell(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldMarket market = GoldOps.market(c);
        long now = c.now();
        List<GoldOrder> list = named(c, m);
        if (list.isEmpty()) {
            throw new TradeServer.Fail(20106, "订单不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (GoldOrder o : list) {
            if (o.state(now) != 2 || !market.isOpen(now / 1000)) {
                throw new TradeServer.Fail(20105, "订单当前不能卖出");
            }
            close(o, SOLD, now);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNo", String.valueOf(o.orderNo));
            r.put("resultCode", "Y");
            rows.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orders", rows);
        return body;
    }

    /** G_settlement: the member's orders settled in the last two days, paged by orderNo. */
    static Object auCheckOrders(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldOps.market(c);
        int startId = number(c, "startId", 0, Integer.MAX_VALUE);
        int limit = number(c, "limit", 1, 100);
        long now = c.now();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (GoldOrder o : orders(m, now)) {
            if (o.clearTime == 0 || o.clearTime < now - SETTLED_SHOWN || (startId > 0 && o.orderNo >= startId)) {
                continue;
            }
            if (rows.size() == limit) {
                break;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNo", o.orderNo);
            r.put("dealType", o.buyType);
            r.put("buyPrice", GoldMarket.money(o.buyPrice));
            r.put("sellPrice", GoldMarket.money(o.sellPrice));
            r.put("checkOutTypeDesc", CLEAR_DESC[o.clearType]);
            r.put("checkOutDate", time(o.clearTime, "yyyy-MM-dd HH:mm"));
            r.put("offerorProfitLoss", o.profitLoss.toPlainString());
            r.put("checkOutProfitLoss", o.checkOut.toPlainString());
            r.put("userProfit", o.userProfit.toPlainString());
            r.put("lossCompensate", o.lossCompensate.toPlainString());
            rows.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orders", rows);
        return body;
    }

    /** G_clear: one order in full (found by its number, whatever product type comes); its sell side stays "0"/"" until it is settled. */
    static Object auOrderDetails(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        GoldOrder o = order(m, c.need("orderNo"), c.now());
        if (o == null) {
            throw new TradeServer.Fail(20106, "订单不存在");
        }
        boolean settled = o.clearTime != 0;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orderNo", String.valueOf(o.orderNo));
        body.put("orderId", o.orderId());
        body.put("stockCode", GoldMarket.STOCK_CODE);
        body.put("stockName", GoldMarket.STOCK_NAME);
        body.put("productName", GoldMarket.STOCK_NAME);
        body.put("buyType", o.buyType);
        body.put("createTime", time(o.createTime, "yyyy-MM-dd HH:mm:ss"));
        body.put("endTime", time(o.endTime, "yyyy-MM-dd HH:mm"));
        body.put("zsAmount", o.zsFund.toPlainString());
        body.put("buyNumber", "1");
        body.put("buyPrice", GoldMarket.money(o.buyPrice));
        body.put("buyTime", String.valueOf((o.buyTime == 0 ? o.createTime : o.buyTime) / 1000));
        body.put("buyMode", "市价买入");
        body.put("sellNumber", settled ? "1" : "0");
        body.put("sellPrice", settled ? GoldMarket.money(o.sellPrice) : "0");
        body.put("sellTime", String.valueOf(settled ? o.sellTime / 1000 : 0));
        body.put("sellMode", SELL_MODE[settled ? o.clearType : 0]);
        body.put("clearTime", String.valueOf(o.clearTime / 1000));
        body.put("clearTypeDesc", CLEAR_DESC[settled ? o.clearType : 0]);
        body.put("offerorProfitLoss", settled ? o.profitLoss.toPlainString() : "0.00");
        body.put("checkOutProfitLoss", settled ? o.checkOut.toPlainString() : "0.00");
        body.put("userProfit", settled ? o.userProfit.toPlainString() : "0.00");
        body.put("profitLoss", settled ? o.lossCompensate.toPlainString() : "0.00");
        return body;
    }

    static BigDecimal dec(double price) {
        return new BigDecimal(GoldMarket.money(price));
    }
}
