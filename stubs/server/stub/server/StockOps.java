/*
 * Stand-in for the app's trading server: the stock (T+1) operations. The stock list is the data file
 * stocks.csv (its first data line holds the list's version); quotes, the intraday line and the daily
 * K-line come from a series seeded by the stock code and the trading day, so they move through the
 * session. Orders, their creation stages, selling, stop-loss and settlement are kept per member and
 * change the member's balance, profit and account flows (MoneyOps.flow). Body field names are those
 * the app's stock *Res classes read.
 *
 * Settings (system properties): stub.stocks = another stock list file; stub.stock.hold = seconds a
 * bought order is held before it may be sold (the "T+1" wait, default 60).
 */
package stub.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class StockOps {

    /** One stock of the list. state: 0 normal, 1 risk warning, 2 suspended. */
    static final class Stock {
        String code;
        String name;
        String abbr;
        double base;
        int state;
    }

    /** The stock list read from the data file. */
    static final class StockList {
        String version;
        final List<Stock> stocks = new ArrayList<>();
    }

    /** A plan: the fund (in 10,000 yuan) and its two rules. */
    static final int[] FUNDS = {1, 2, 5};
    /** Per rule type: the stop-loss (zsFund) and the fee, as parts of the fund. */
    static final double[][] RULES = {{0.10, 0.005}, {0.15, 0.008}};
    /** The trader's share of a profit. */
    static final BigDecimal GAIN_SHARE = new BigDecimal("0.90");
    /** Trading days an order may be held; then it is settled at the market price. */
    static final int HOLD_DAYS = 5;
    /** Milliseconds from a sell to settling, and from settling to settled. */
    static final long SELLING_MS = 3000;
    static final long SETTLING_MS = 3000;
    static final String PRODUCT_NAME = "T+1点买";
    static final LocalDate EPOCH = LocalDate.of(2020, 1, 6);

    /** An order of a member. status: the app's StockOrderStateInfo values. */
    static final class Order {
        String orderNo;
        Member member;
        Stock stock;
        int fund;
        String ruleType;
        BigDecimal zsFund;
        BigDecimal fee;
        int amount;
        long createTime;
        /** Creation stage reached: 1 pay, 2 freeze, 3 delegate, 4 declare. */
        int process;
        int status;
        double buyPrice;
        long buyTime;
        long endTime;
        double sellPrice;
        long sellTime;
        /** 5 sold, 6 held to the end, 7 stop-loss. */
        int settleKind;
        long settleTime;
        BigDecimal pnl;
        BigDecimal traderGains;
        BigDecimal lossCop;
    }

    /** A pending risk the member must confirm: kind "1" the trading rules, "2" a risk-warning stock. */
    static final class Risk {
        Member member;
        String kind;
        String code;
    }

    private static final Map<TradeServer, StockOps> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final AtomicLong orderSeq = new AtomicLong(100000);
    private final AtomicLong riskSeq = new AtomicLong(5000);
    /** Orders by number, in creation order. */
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Risk> risks = new LinkedHashMap<>();
    /** Members who confirmed the trading rules, and the risk-warning stocks each accepted. */
    private final Set<Member> rulesConfirmed = Collections.newSetFromMap(new WeakHashMap<>());
    private final Map<Member, Set<String>> acceptedRisks = new WeakHashMap<>();
    private StockList list;
    private String listSource;
    private long listModified;

    private StockOps() {
    }

    static void register(TradeServer s) {
        StockOps o = new StockOps();
        INSTANCES.put(s, o);
        s.op("tpoGetProductList", o::productList);
        s.op("tpoStockSearch", o::search);
        s.op("tpoNewBuy", o::newBuy);
        s.op("tpoHq", o::hq);
        s.op("tpoHqChart", o::hqChart);
        s.op("tpoHqKChart", o::hqKChart);
        s.op("tpoGetMsgList", o::msgList);
        s.op("tpoGetRisk", o::getRisk);
        s.op("tpoConfRisk", o::confRisk);
        s.op("tpoMaxBuyAmount", o::maxBuyAmount);
        s.op("tpoCreate", o::create);
        s.op("tpoCreateState", o::createState);
        s.op("tpoTradeOrders", o::tradeOrders);
        s.op("tpoTradeState", o::tradeState);
        s.op("tpoSell", o::sell);
        s.op("tpoCheckoutOrders", o::checkoutOrders);
        s.op("tpoOrderDetails", o::orderDetails);
        ObjectionOps.orderType("tpo", o::objectionOrder);
    }

    /** The member's order as the price objections see it: bought and sold at the market price. */
    ObjectionOps.Order objectionOrder(Member m, String orderNo, long now) {
        Order o = order(m, orderNo, now);
        if (o == null) {
            return null;
        }
        return new ObjectionOps.Order(o.orderNo, o.orderNo, o.buyTime / 1000, o.status == 8 ? o.settleTime / 1000 : 0,
                o.buyPrice, o.sellPrice, o.buyPrice, o.sellPrice);
    }

    /** The stock operations of a server (other areas read its orders, e.g. objections). */
    static StockOps of(TradeServer s) {
        return INSTANCES.get(s);
    }

    /**
     * Test setup (tests log members in directly): the member confirms the rules and buys the stock with
     * the smallest fund that buys a hundred shares, as the app does (tpoCreate, then the four tpoCreateState stages); when sold, it
     * is sold at the market and its settling time is over. Returns the order number.
     */
    public static String trade(TradeServer s, Member m, String code, boolean sold) throws TradeServer.Fail {
        synchronized (s) {
            StockOps o = of(s);
            TradeServer.Session session = new TradeServer.Session("setup", s.now());
            session.member = m;
            o.rulesConfirmed.add(m);
            double price = o.lastPrice(o.stock(code), s.now());
            int fund = FUNDS[0];
            for (int i = 1; i < FUNDS.length && maxAmount(fund, price) == 0; i++) {
                fund = FUNDS[i];
            }
            Map<String, String> p = new LinkedHashMap<>();
            p.put("stockCode", code);
            p.put("stockFund", String.valueOf(fund));
            p.put("ruleType", "1");
            p.put("stockAmount", String.valueOf(maxAmount(fund, price)));
            String no = (String) ((Map<?, ?>) o.create(s.new Call(p, session, s.now()))).get("orderNo");
            p.put("orderNo", no);
            for (int i = 0; i < 4; i++) {
                o.createState(s.new Call(p, session, s.now()));
            }
            if (sold) {
                Order order = o.orders.get(no);
                long then = s.now() - SELLING_MS - SETTLING_MS;
                o.sellAt(order, o.lastPrice(order.stock, then), then, 5);
                o.advance(order, s.now());
            }
            return no;
        }
    }

    /** The member's order with this number, settled as far as time has gone; null if none. */
    Order order(Member m, String orderNo, long now) {
        Order o = orders.get(orderNo);
        if (o == null || o.member != m) {
            return null;
        }
        advance(o, now);
        return o;
    }

    // ---- the stock list ----

    /** The list from stub.stocks, else stocks.csv from the class path or the source tree; reread when changed. */
    synchronized StockList list() {
        String path = System.getProperty("stub.stocks");
        File file = new File(path != null ? path : "stubs/server/stub/server/stocks.csv");
        String source = path != null || getClass().getResource("stocks.csv") == null ? file.getPath() : "classpath";
        long modified = file.lastModified();
        if (list == null || !source.equals(listSource) || modified != listModified) {
            try (InputStream in = "classpath".equals(source) ? getClass().getResourceAsStream("stocks.csv")
                    : new FileInputStream(file)) {
                list = read(in);
            } catch (IOException e) {
                throw new IllegalStateException("stock list " + source, e);
            }
            listSource = source;
            listModified = modified;
        }
        return list;
    }

    static StockList read(InputStream in) throws IOException {
        StockList l = new StockList();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            if ("version".equals(f[0])) {
                l.version = f[1].trim();
                continue;
            }
            Stock s = new Stock();
            s.code = f[0].trim();
            s.name = f[1].trim();
            s.abbr = f[2].trim();
            s.base = Double.parseDouble(f[3].trim());
            s.state = Integer.parseInt(f[4].trim());
            l.stocks.add(s);
        }
        return l;
    }

    Stock stock(String code) throws TradeServer.Fail {
        for (Stock s : list().stocks) {
            if (s.code.equals(code)) {
                return s;
            }
        }
        throw new TradeServer.Fail(20101, "无此股票");
    }

    /** StockDBUpdateParse: body.configFileVersion, and records [[code,name,abbr]...] when the app's differs. */
    Object productList(TradeServer.Call c) throws TradeServer.Fail {
        if (!"stock_list".equals(c.p("configFileName"))) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        StockList l = list();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("configFileVersion", l.version);
        if (!l.version.equals(c.p("configFileVersion"))) {
            List<String[]> records = new ArrayList<>();
            for (Stock s : l.stocks) {
                records.add(new String[] {s.code, s.name, s.abbr});
            }
            body.put("records", records);
        }
        return body;
    }

    /** StockSearchRes: the first stock whose code, name or abbreviation is the input (then one containing it). */
    Object search(TradeServer.Call c) throws TradeServer.Fail {
        String in = c.need("inputStr").trim();
        Stock found = null;
        for (Stock s : list().stocks) {
            if (s.code.equals(in) || s.name.equals(in) || s.abbr.equalsIgnoreCase(in)) {
                found = s;
                break;
            }
            if (found == null && (s.code.contains(in) || s.name.contains(in)
                    || s.abbr.toUpperCase(Locale.ROOT).contains(in.toUpperCase(Locale.ROOT)))) {
                found = s;
            }
        }
        if (found == null) {
            throw new TradeServer.Fail(20101, "无此股票");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("stockName", found.name);
        body.put("stockCode", found.code);
        body.put("stockAb", found.abbr);
        return body;
    }

    // ---- the seeded market ----

    static String price(double p) {
        return String.format(Locale.US, "%.2f", p);
    }

    static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static double round(double p) {
        return Math.round(p * 100) / 100.0;
    }

    /** A number in [-1, 1] fixed by the stock, the day and a salt. */
    private static double noise(Stock s, long day, int salt) {
        return new SplittableRandom(s.code.hashCode() * 1000003L + day * 31L + salt).nextDouble() * 2 - 1;
    }

    /** Trading days (Monday to Friday) from EPOCH to the date. */
    static long tradingDay(LocalDate date) {
        long days = ChronoUnit.DAYS.between(EPOCH, date);
        return days / 7 * 5 + Math.min(days % 7, 5);
    }

    static LocalDate dateOf(long day) {
        return EPOCH.plusDays(day / 5 * 7 + day % 5);
    }

    /** The trading day and the last minute point (0..240) the market has reached at the time. */
    static long[] marketNow(long now) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault());
        LocalDate date = t.toLocalDate();
        int m = t.getHour() * 60 + t.getMinute();
        boolean weekend = date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY;
        if (weekend || m < 570) {
            // before the open: the last trading day, closed
            LocalDate d = date.minusDays(1);
            while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                d = d.minusDays(1);
            }
            return new long[] {tradingDay(d), 240};
        }
        int point = m <= 690 ? m - 570 : m <= 780 ? 120 : Math.min(240, 120 + m - 780);
        return new long[] {tradingDay(date), point};
    }

    /** The time (ms) of a minute point of a trading day. */
    static long pointTime(long day, int point) {
        int minute = point <= 120 ? 570 + point : 780 + point - 120;
        return dateOf(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + minute * 60000L;
    }

    /** The close of a day: a slow wave around the base plus a daily move. */
    private static double close(Stock s, long day) {
        double phase = (s.code.hashCode() & 0xff) / 40.0;
        return round(s.base * (1 + 0.15 * Math.sin(2 * Math.PI * day / 64 + phase) + 0.03 * noise(s, day, 1)));
    }

    private static double open(Stock s, long day) {
        return round(close(s, day - 1) * (1 + 0.01 * noise(s, day, 2)));
    }

    /** The price at a minute point: from the open to the close with swings that vanish at both ends. */
    static double pointPrice(Stock s, long day, int point) {
        double open = open(s, day);
        double close = close(s, day);
        double swing = Math.sin(point / 13.0 + noise(s, day, 3) * 3) * 0.6 + Math.sin(point / 37.0 + noise(s, day, 4) * 3) * 0.4;
        return round(open + (close - open) * point / 240 + close(s, day - 1) * 0.012 * swing * Math.sin(Math.PI * point / 240));
    }

    /** A suspended stock has been halted for its last three trading days. */
    private static boolean halted(Stock s, long day, long today) {
        return s.state == 2 && day > today - 3;
    }

    /** The last price of a stock now. */
    double lastPrice(Stock s, long now) {
        long[] mk = marketNow(now);
        long day = mk[0];
        while (halted(s, day, mk[0])) {
            day--;
        }
        return pointPrice(s, day, day == mk[0] ? (int) mk[1] : 240);
    }

    /** StockHQRes: newPrice and changeRate (%); a halted stock has no quote (20104). */
    Object hq(TradeServer.Call c) throws TradeServer.Fail {
        Stock s = stock(c.need("stockCode"));
        long[] mk = marketNow(c.now());
        if (halted(s, mk[0], mk[0])) {
            throw new TradeServer.Fail(20104, "暂无行情");
        }
        double p = pointPrice(s, mk[0], (int) mk[1]);
        double yClose = close(s, mk[0] - 1);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("stockCode", s.code);
        body.put("stockName", s.name);
        body.put("newPrice", price(p));
        body.put("changeRate", price((p - yClose) / yClose * 100));
        return body;
    }

    /**
     * StockHQChartRes: today's minute prices after fromTime (ms of the last point the app holds),
     * open/high/low so far, marketTime of the last point, isForbidden. A halted stock sends flat points
     * at the last close with open, high and low 0.
     */
    Object hqChart(TradeServer.Call c) throws TradeServer.Fail {
        Stock s = stock(c.need("stockCode"));
        long[] mk = marketNow(c.now());
        long day = mk[0];
        int last = (int) mk[1];
        String from = c.p("fromTime");
        long fromTime = from == null || from.isEmpty() ? Long.MIN_VALUE : Long.parseLong(from);
        boolean halted = halted(s, day, day);
        double yClose = halted ? lastPrice(s, c.now()) : close(s, day - 1);
        List<Float> records = new ArrayList<>();
        double high = 0;
        double low = Double.MAX_VALUE;
        for (int i = 0; i <= last; i++) {
            double p = halted ? yClose : pointPrice(s, day, i);
            high = Math.max(high, p);
            low = Math.min(low, p);
            if (pointTime(day, i) > fromTime) {
                records.add((float) p);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", records);
        body.put("isForbidden", String.valueOf(halted || s.state == 2));
        body.put("newPrice", price(halted ? 0 : pointPrice(s, day, last)));
        body.put("openPrice", price(halted ? 0 : pointPrice(s, day, 0)));
        body.put("yesterdayClosePrice", price(yClose));
        body.put("highPrice", price(halted ? 0 : high));
        body.put("lowPrice", price(halted ? 0 : low));
        body.put("marketTime", String.valueOf(pointTime(day, last)));
        return body;
    }

    /** StockHQKChartRes: the last 100 trading days (today so far); halted days have open, high and low 0. */
    Object hqKChart(TradeServer.Call c) throws TradeServer.Fail {
        Stock s = stock(c.need("stockCode"));
        long[] mk = marketNow(c.now());
        List<Map<String, Object>> records = new ArrayList<>();
        for (long day = mk[0] - 99; day <= mk[0]; day++) {
            int last = day == mk[0] ? (int) mk[1] : 240;
            double high = 0;
            double low = Double.MAX_VALUE;
            for (int i = 0; i <= last; i++) {
                double p = pointPrice(s, day, i);
                high = Math.max(high, p);
                low = Math.min(low, p);
            }
            boolean halted = halted(s, day, mk[0]);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("date", String.valueOf(pointTime(day, 0) - 570 * 60000L));
            r.put("openPrice", price(halted ? 0 : pointPrice(s, day, 0)));
            r.put("highPrice", price(halted ? 0 : high));
            r.put("lowPrice", price(halted ? 0 : low));
            r.put("newPrice", price(halted ? lastPrice(s, c.now()) : pointPrice(s, day, last)));
            r.put("yesterdayClosePrice", price(close(s, day - 1)));
            int volume = halted ? 0 : (int) (200000 + 100000 * noise(s, day, 5));
            r.put("volume", String.valueOf(volume));
            r.put("tranAmount", price(volume * pointPrice(s, day, last)));
            records.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("stockCode", s.code);
        body.put("stockName", s.name);
        body.put("dayCount", String.valueOf(records.size()));
        body.put("records", records);
        return body;
    }

    // ---- orders ----

    private static String who(Member m) {
        if (m.nickname != null && !m.nickname.isEmpty()) {
            return m.nickname;
        }
        return m.mobile.length() == 11 ? m.mobile.substring(0, 3) + "****" + m.mobile.substring(7) : m.mobile;
    }

    private static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** BuyTopRes: the latest bought orders of all members, newest first (startId, limit). */
    Object newBuy(TradeServer.Call c) {
        int start = parse(c.p("startId"), 0);
        int limit = parse(c.p("limit"), 5);
        List<Order> bought = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.buyTime > 0) {
                bought.add(o);
            }
        }
        bought.sort((a, b) -> Long.compare(b.buyTime, a.buyTime));
        List<Map<String, Object>> records = new ArrayList<>();
        for (int i = start; i < bought.size() && records.size() < limit; i++) {
            Order o = bought.get(i);
            double p = lastPrice(o.stock, c.now());
            long[] mk = marketNow(c.now());
            double yClose = close(o.stock, mk[0] - 1);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("playerNickname", who(o.member));
            r.put("stockCode", o.stock.code);
            r.put("stockName", o.stock.name);
            r.put("buyTime", time(o.buyTime, "HH:mm:ss"));
            r.put("newPrice", price(p));
            r.put("changeRate", price((p - yClose) / yClose * 100));
            r.put("applyAmount", String.valueOf(o.fund));
            records.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", records);
        return body;
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** StockMsgRes: notices of the latest settled orders with a profit (startId, limit). */
    Object msgList(TradeServer.Call c) {
        int start = parse(c.p("startId"), 0);
        int limit = parse(c.p("limit"), 3);
        List<Order> won = new ArrayList<>();
        for (Order o : orders.values()) {
            advance(o, c.now());
            if (o.status == 8 && o.pnl.signum() > 0) {
                won.add(o);
            }
        }
        won.sort((a, b) -> Long.compare(b.settleTime, a.settleTime));
        List<Map<String, Object>> msgs = new ArrayList<>();
        for (int i = start; i < won.size() && msgs.size() < limit; i++) {
            Order o = won.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("msgId", o.orderNo);
            m.put("msg", who(o.member) + " 卖出" + o.stock.name + "，盈利" + money(o.pnl) + "元");
            msgs.add(m);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("msgs", msgs);
        return body;
    }

    private static List<Map<String, Object>> plans() {
        List<Map<String, Object>> records = new ArrayList<>();
        for (int fund : FUNDS) {
            List<Map<String, Object>> rules = new ArrayList<>();
            for (int r = 0; r < RULES.length; r++) {
                Map<String, Object> rule = new LinkedHashMap<>();
                rule.put("ruleType", String.valueOf(r + 1));
                rule.put("zsFund", String.valueOf((int) (fund * 10000 * RULES[r][0])));
                rule.put("fee", String.valueOf((int) (fund * 10000 * RULES[r][1])));
                rules.add(rule);
            }
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("stockFund", String.valueOf(fund));
            plan.put("rules", rules);
            records.add(plan);
        }
        return records;
    }

    private String newRisk(Member m, String kind, String code) {
        Risk r = new Risk();
        r.member = m;
        r.kind = kind;
        r.code = code;
        String id = String.valueOf(riskSeq.incrementAndGet());
        risks.put(id, r);
        return id;
    }

    /**
     * StockProjectAndRiskRes: the plans, and the risk to confirm first: "1" the trading rules (until
     * the member confirmed them), "2" a risk-warning stock (riskMsg), "0" none.
     */
    Object getRisk(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Stock s = stock(c.need("stockCode"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", plans());
        if (!rulesConfirmed.contains(m)) {
            body.put("riskType", "1");
            body.put("riskId", newRisk(m, "1", s.code));
            body.put("riskMsg", "");
        } else if (s.state == 1 && !acceptedRisks.computeIfAbsent(m, k -> new HashSet<>()).contains(s.code)) {
            body.put("riskType", "2");
            body.put("riskId", newRisk(m, "2", s.code));
            body.put("riskMsg", s.name + "为风险警示股票，价格波动较大，确定要买入吗？");
        } else {
            body.put("riskType", "0");
            body.put("riskId", "");
            body.put("riskMsg", "");
        }
        return body;
    }

    /** ConfRiskRes: result "Y" when the risk was the member's and is now confirmed, else "N". */
    Object confRisk(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Risk r = risks.remove(c.need("riskId"));
        boolean ok = r != null && r.member == m;
        if (ok && "1".equals(r.kind)) {
            rulesConfirmed.add(m);
        } else if (ok) {
            acceptedRisks.computeIfAbsent(m, k -> new HashSet<>()).add(r.code);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", ok ? "Y" : "N");
        return body;
    }

    /** Whole hundreds of shares the fund buys at the price. */
    static int maxAmount(int fund, double price) {
        return (int) (fund * 10000 / price / 100) * 100;
    }

    /** StockMaxAmountRes: per fund, the shares it buys now and the part of the fund they use (%). */
    Object maxBuyAmount(TradeServer.Call c) throws TradeServer.Fail {
        c.member();
        Stock s = stock(c.need("stockCode"));
        long[] mk = marketNow(c.now());
        if (halted(s, mk[0], mk[0])) {
            throw new TradeServer.Fail(20104, "暂无行情");
        }
        double p = pointPrice(s, mk[0], (int) mk[1]);
        List<Map<String, Object>> records = new ArrayList<>();
        for (int fund : FUNDS) {
            int amount = maxAmount(fund, p);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("stockFund", String.valueOf(fund));
            r.put("amount", String.valueOf(amount));
            r.put("percent", price(amount * p / (fund * 100.0)));
            records.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", records);
        return body;
    }

    /**
     * StockCreateRes (read raw by the app): body.orderNo. The fee is paid and the stop-loss frozen from
     * the balance. 5000 with body.riskId while the rules are not confirmed; 20102 with body.records
     * (the plans) for a plan that doesn't exist.
     */
    Object create(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Stock s = stock(c.need("stockCode"));
        long[] mk = marketNow(c.now());
        if (s.state == 2 || halted(s, mk[0], mk[0])) {
            throw new TradeServer.Fail(20103, "该股票今日禁止买入");
        }
        if (!rulesConfirmed.contains(m)) {
            throw new TradeServer.Fail(5000, "请先确认交易规则", Collections.singletonMap("riskId", newRisk(m, "1", s.code)));
        }
        if (s.state == 1 && !acceptedRisks.computeIfAbsent(m, k -> new HashSet<>()).contains(s.code)) {
            throw new TradeServer.Fail(90001, "风险信息已变化，请重新买入");
        }
        int fund = parse(c.p("stockFund"), -1);
        int rule = parse(c.p("ruleType"), -1);
        boolean planOk = rule >= 1 && rule <= RULES.length;
        boolean fundOk = false;
        for (int f : FUNDS) {
            fundOk |= f == fund;
        }
        if (!planOk || !fundOk) {
            throw new TradeServer.Fail(20102, "方案选择错误", Collections.singletonMap("records", plans()));
        }
        int amount = parse(c.p("stockAmount"), 0);
        double p = pointPrice(s, mk[0], (int) mk[1]);
        // the amount came with the max-amount answer; the price may have moved since, within the day's limit
        if (amount <= 0 || amount % 100 != 0 || amount > maxAmount(fund, p * 0.9)) {
            throw new TradeServer.Fail(20105, "可买股数已变化，请重新买入");
        }
        BigDecimal zsFund = BigDecimal.valueOf((long) (fund * 10000 * RULES[rule - 1][0]));
        BigDecimal fee = BigDecimal.valueOf((long) (fund * 10000 * RULES[rule - 1][1]));
        if (m.balance.compareTo(zsFund.add(fee)) < 0) {
            throw new TradeServer.Fail(20106, "余额不足，请先充值");
        }
        Order o = new Order();
        o.orderNo = String.valueOf(orderSeq.incrementAndGet());
        o.member = m;
        o.stock = s;
        o.fund = fund;
        o.ruleType = String.valueOf(rule);
        o.zsFund = zsFund;
        o.fee = fee;
        o.amount = amount;
        o.createTime = c.now();
        o.status = 0;
        orders.put(o.orderNo, o);
        m.balance = m.balance.subtract(fee);
        MoneyOps.flow(c, m, "cpb", "手续费", fee.negate(), o.orderNo);
        m.balance = m.balance.subtract(zsFund);
        MoneyOps.flow(c, m, "cpb", "冻结止损金", zsFund.negate(), o.orderNo);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orderNo", o.orderNo);
        return body;
    }

    /**
     * StockCreateStateRes: each query moves the order one creation stage on (pay, freeze, delegate,
     * declare); at the declare stage the shares are bought at the market price (orderState "1").
     */
    Object createState(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Order o = orders.get(c.need("orderNo"));
        if (o == null || o.member != m) {
            throw new TradeServer.Fail(20107, "订单不存在");
        }
        if (o.process < 4) {
            o.process++;
            if (o.process == 4) {
                long[] mk = marketNow(c.now());
                o.buyPrice = pointPrice(o.stock, mk[0], (int) mk[1]);
                o.buyTime = c.now();
                o.endTime = pointTime(mk[0] + HOLD_DAYS, 230);
                o.status = 2;
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("createProcess", String.valueOf(o.process));
        body.put("createState", "1");
        body.put("orderState", o.process == 4 ? "1" : "0");
        return body;
    }

    private static long holdMs() {
        return Long.getLong("stub.stock.hold", 60) * 1000;
    }

    private static BigDecimal pnl(Order o, double price) {
        return BigDecimal.valueOf(price).subtract(BigDecimal.valueOf(o.buyPrice)).multiply(BigDecimal.valueOf(o.amount))
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Moves an order on with time: held (2) → sellable (3) after the hold; a loss reaching the stop-loss
     * or the end time sells it; a sell settles (5/6/7) and then is settled (8), when the stop-loss comes
     * back to the balance (less the loss) and the trader's share of a profit goes to the profit account.
     */
    void advance(Order o, long now) {
        if (o.status == 2 && now - o.buyTime >= holdMs()) {
            o.status = 3;
        }
        if (o.status == 2 || o.status == 3) {
            double p = lastPrice(o.stock, now);
            if (pnl(o, p).compareTo(o.zsFund.negate()) <= 0) {
                sellAt(o, p, now, 7);
            } else if (now >= o.endTime) {
                sellAt(o, lastPrice(o.stock, o.endTime), now, 6);
            }
        }
        if (o.status == 4 && now - o.sellTime >= SELLING_MS) {
            o.status = o.settleKind;
        }
        if (o.status >= 5 && o.status <= 7 && now - o.sellTime >= SELLING_MS + SETTLING_MS) {
            settle(o, o.sellTime + SELLING_MS + SETTLING_MS);
        }
    }

    private void sellAt(Order o, double price, long now, int kind) {
        o.sellPrice = price;
        o.sellTime = now;
        o.settleKind = kind;
        o.status = kind == 5 ? 4 : kind;
    }

    private void settle(Order o, long time) {
        Member m = o.member;
        o.pnl = pnl(o, o.sellPrice);
        if (o.pnl.signum() > 0) {
            o.traderGains = o.pnl.multiply(GAIN_SHARE).setScale(2, RoundingMode.HALF_UP);
            o.lossCop = BigDecimal.ZERO.setScale(2);
        } else {
            o.traderGains = BigDecimal.ZERO.setScale(2);
            o.lossCop = o.pnl.max(o.zsFund.negate()).setScale(2, RoundingMode.HALF_UP);
        }
        o.settleTime = time;
        o.status = 8;
        BigDecimal back = o.zsFund.add(o.lossCop);
        m.balance = m.balance.add(back);
        flow(m, "cpb", "返还止损金", back, o.orderNo, time);
        if (o.traderGains.signum() > 0) {
            m.profit = m.profit.add(o.traderGains);
            flow(m, "profit", "盈利分成", o.traderGains, o.orderNo, time);
        }
    }

    /** A flow as MoneyOps.flow records it, at a time of the order rather than of a request. */
    private static void flow(Member m, String account, String type, BigDecimal change, String orderNo, long time) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("account", account);
        f.put("type", type);
        f.put("amount", change);
        f.put("balance", "cpb".equals(account) ? m.balance : m.profit);
        f.put("orderNo", orderNo);
        f.put("time", time);
        m.flows.add(f);
    }

    /** The member's open (or settled) orders, newest (highest number) first, below startId ("0" = from the top). */
    List<Order> page(Member m, String startId, int limit, boolean settled, long now) {
        long below = parse(startId, 0) <= 0 ? Long.MAX_VALUE : parse(startId, 0);
        TreeMap<Long, Order> mine = new TreeMap<>(Collections.reverseOrder());
        for (Order o : orders.values()) {
            if (o.member == m) {
                advance(o, now);
                if ((o.status == 8) == settled && Long.parseLong(o.orderNo) < below) {
                    mine.put(Long.parseLong(o.orderNo), o);
                }
            }
        }
        List<Order> out = new ArrayList<>();
        for (Order o : mine.values()) {
            if (out.size() < limit) {
                out.add(o);
            }
        }
        return out;
    }

    /** The price shown with an order: the sell price once sold, else the market. */
    private double shownPrice(Order o, long now) {
        return o.status >= 4 && o.status != 100 ? o.sellPrice : lastPrice(o.stock, now);
    }

    private String floating(Order o, long now) {
        return o.buyTime == 0 ? "0.00" : money(pnl(o, shownPrice(o, now)));
    }

    /** StockOrdersRes: the member's open orders (not yet settled), paged by startId and limit. */
    Object tradeOrders(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        List<Map<String, Object>> records = new ArrayList<>();
        for (Order o : page(m, c.p("startId"), parse(c.p("limit"), 15), false, c.now())) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNo", o.orderNo);
            r.put("stockName", o.stock.name);
            r.put("stockAmount", String.valueOf(o.amount));
            r.put("applyAmount", String.valueOf(o.fund));
            r.put("zsFund", money(o.zsFund));
            r.put("buyPrice", price(o.buyPrice));
            r.put("newPrice", price(shownPrice(o, c.now())));
            r.put("floatingProfitLoss", floating(o, c.now()));
            r.put("orderState", String.valueOf(o.status));
            records.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", records);
        return body;
    }

    /** StockOrderRes: the state of the listed orders (orderNo = comma-separated numbers). */
    Object tradeState(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        List<Map<String, Object>> records = new ArrayList<>();
        for (String no : c.need("orderNo").split(",")) {
            Order o = order(m, no.trim(), c.now());
            if (o != null) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("orderNo", o.orderNo);
                r.put("newPrice", price(shownPrice(o, c.now())));
                r.put("floatingProfitLoss", floating(o, c.now()));
                r.put("orderState", String.valueOf(o.status));
                records.add(r);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", records);
        return body;
    }

    /** StockSellRes: sells a sellable order at the market price (resultCode "1"), else resultCode "0". */
    Object sell(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Order o = order(m, c.need("orderNo"), c.now());
        if (o == null) {
            throw new TradeServer.Fail(20107, "订单不存在");
        }
        boolean ok = o.status == 3;
        if (ok) {
            sellAt(o, lastPrice(o.stock, c.now()), c.now(), 5);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orderNo", o.orderNo);
        body.put("resultCode", ok ? "1" : "0");
        return body;
    }

    private static String settleDesc(int kind) {
        return kind == 7 ? "止损结算" : kind == 6 ? "到期结算" : "卖出结算";
    }

    /** StockSettlementRes: the member's settled orders, paged by startId and limit. */
    Object checkoutOrders(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        List<Map<String, Object>> records = new ArrayList<>();
        for (Order o : page(m, c.p("startId"), parse(c.p("limit"), 15), true, c.now())) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNo", o.orderNo);
            r.put("stockName", o.stock.name);
            r.put("applyAmount", String.valueOf(o.fund));
            r.put("createTime", time(o.createTime, "yyyy-MM-dd HH:mm:ss"));
            r.put("buyPrice", price(o.buyPrice));
            r.put("sellPrice", price(o.sellPrice));
            r.put("offerorProfitLoss", money(o.pnl));
            r.put("checkOutProfitLoss", money(o.pnl));
            r.put("traderGains", money(o.traderGains));
            r.put("lossCop", money(o.lossCop));
            r.put("checkOutState", String.valueOf(o.settleKind));
            r.put("checkOutStateDesc", settleDesc(o.settleKind));
            r.put("checkOutDate", time(o.settleTime, "yyyy-MM-dd HH:mm"));
            records.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", records);
        return body;
    }

    /** StockOrderDetailRes: an order; times in seconds, the sell side "0"/"--" until it is settled. */
    Object orderDetails(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        Order o = order(m, c.need("orderNo"), c.now());
        if (o == null) {
            throw new TradeServer.Fail(20107, "订单不存在");
        }
        boolean settled = o.status == 8;
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("orderNo", o.orderNo);
        b.put("no", o.orderNo);
        b.put("productName", PRODUCT_NAME);
        b.put("stockCode", o.stock.code);
        b.put("stockName", o.stock.name);
        b.put("stockFund", String.valueOf(o.fund));
        b.put("stockAmount", String.valueOf(o.amount));
        b.put("buyAmount", String.valueOf(o.amount));
        b.put("zsFund", money(o.zsFund));
        b.put("createTime", time(o.createTime, "yyyy-MM-dd HH:mm:ss"));
        b.put("endTime", o.endTime == 0 ? "--" : time(o.endTime, "yyyy-MM-dd HH:mm"));
        b.put("buyPrice", price(o.buyPrice));
        b.put("buyTime", String.valueOf(o.buyTime / 1000));
        b.put("buyType", "市价买入");
        b.put("sellPrice", settled ? price(o.sellPrice) : "--");
        b.put("sellAmount", settled ? String.valueOf(o.amount) : "0");
        b.put("sellTime", String.valueOf(o.sellTime / 1000));
        b.put("sellType", o.settleKind == 7 ? "止损卖出" : o.settleKind == 6 ? "到期卖出" : "市价卖出");
        b.put("offerorProfitLoss", settled ? money(o.pnl) : floating(o, c.now()));
        b.put("checkOutProfitLoss", settled ? money(o.pnl) : "0.00");
        b.put("traderGains", settled ? money(o.traderGains) : "0.00");
        b.put("lossCop", settled ? money(o.lossCop) : "0.00");
        b.put("checkOutTime", settled ? String.valueOf(o.settleTime / 1000) : "0");
        b.put("checkOutType", settled ? settleDesc(o.settleKind) : "--");
        return b;
    }
}
