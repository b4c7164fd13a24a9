/*
 * Stand-in for the trading server's gold market (黄金夜盘, interfaceType "YP"): a trading-session clock
 * and prices that move over time from a seeded series. The gold operations read it (quote, chart,
 * notices) and so can the order operations (prices to buy and sell at, whether the market is open).
 *
 * A session opens on each trading day (Monday to Friday) at the open time and lasts 330 minutes
 * (21:00 - 02:30 by default), one chart point a minute. The quote keeps showing a finished session
 * for an hour after its close (expireTime), then the next one. Prices are a random walk per
 * session, from a Random seeded with the seed and the session's start, so they are the same in
 * every run. System properties: stub.goldOpen = HH:mm, or "now" (the session opened an hour before
 * the server started, every day); stub.goldSeed = the seed.
 */
package stub.server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class GoldMarket {

    public static final String PRODUCT = "YP";
    public static final String STOCK_CODE = "Au(T+D)";
    public static final String STOCK_NAME = "黄金延期";
    public static final String EXCHANGE = "上海黄金交易所";
    /** Session length in minutes, one chart point each. */
    public static final int MINUTES = 330;
    /** Seconds a finished session stays the quote's session. */
    public static final long EXPIRE = 3600;
    /** Half the spread between the buy and the sell price. */
    static final double HALF_SPREAD = 0.05;

    private static final GoldMarket INSTANCE = new GoldMarket();

    /** One trading session; times in seconds. */
    public static final class Session {
        public final long start;
        public final long end;

        Session(long start) {
            this.start = start;
            this.end = start + MINUTES * 60L;
        }

        public long expire() {
            return end + EXPIRE;
        }

        public boolean isOpen(long sec) {
            return sec >= start && sec < end;
        }
    }

    /** The quote at one moment. */
    public static final class Quote {
        public final Session session;
        public final double newPrice;
        public final double buyPrice;
        public final double sellPrice;
        public final int buyNumber;
        public final int sellNumber;

        Quote(Session session, double newPrice, double buyPrice, double sellPrice, int buyNumber, int sellNumber) {
            this.session = session;
            this.newPrice = newPrice;
            this.buyPrice = buyPrice;
            this.sellPrice = sellPrice;
            this.buyNumber = buyNumber;
            this.sellNumber = sellNumber;
        }
    }

    private final ZoneId zone = ZoneId.systemDefault();
    private final long seed = Long.getLong("stub.goldSeed", 20150301L);
    private final Map<Long, double[]> series = new ConcurrentHashMap<>();
    private volatile int openSecond;
    private volatile boolean everyDay;

    private GoldMarket() {
        reset();
    }

    public static GoldMarket get() {
        return INSTANCE;
    }

    /** Back to the configured session clock (stub.goldOpen). */
    public void reset() {
        String open = System.getProperty("stub.goldOpen", "21:00");
        if ("now".equals(open)) {
            setOpen(LocalTime.now(zone).toSecondOfDay() - 3600, true);
        } else {
            setOpen(LocalTime.parse(open).toSecondOfDay(), false);
        }
    }

    /** Sessions open at this second of the day (taken modulo a day), on trading days or every day. */
    public void setOpen(int secondOfDay, boolean everyDay) {
        this.openSecond = Math.floorMod(secondOfDay, 86400);
        this.everyDay = everyDay;
    }

    public int openSecond() {
        return openSecond;
    }

    private boolean tradingDay(LocalDate d) {
        return everyDay || (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY);
    }

    private Session sessionOn(LocalDate d) {
        LocalDateTime t = d.atStartOfDay().plusSeconds(openSecond);
        return new Session(t.atZone(zone).toEpochSecond());
    }

    /** The first session starting after sec. */
    public Session next(long sec) {
        LocalDate d = Instant.ofEpochSecond(sec).atZone(zone).toLocalDate().minusDays(1);
        while (true) {
            if (tradingDay(d)) {
                Session s = sessionOn(d);
                if (s.start > sec) {
                    return s;
                }
            }
            d = d.plusDays(1);
        }
    }

    /** The last session started at or before sec. */
    public Session lastStarted(long sec) {
        LocalDate d = Instant.ofEpochSecond(sec).atZone(zone).toLocalDate().plusDays(1);
        while (true) {
            if (tradingDay(d)) {
                Session s = sessionOn(d);
                if (s.start <= sec) {
                    return s;
                }
            }
            d = d.minusDays(1);
        }
    }

    /** The session the quote shows: the last started one until its expireTime, then the next. */
    public Session session(long sec) {
        Session s = lastStarted(sec);
        return sec < s.expire() ? s : next(sec);
    }

    /** The session before s. */
    public Session previous(Session s) {
        return lastStarted(s.start - 1);
    }

    /** Whether orders can trade now. */
    public boolean isOpen(long sec) {
        return lastStarted(sec).isOpen(sec);
    }

    /** The opening price of the session. */
    public double open(Session s) {
        return points(s)[0];
    }

    /** The closing price of minute i (0..MINUTES-1) of the session. */
    public double close(Session s, int i) {
        return points(s)[i + 1];
    }

    /** Number of finished minutes of the session at sec. */
    public int minutesDone(Session s, long sec) {
        return (int) Math.max(0, Math.min(MINUTES, (sec - s.start) / 60));
    }

    /** The last price at sec: moving inside a session, the last close outside. */
    public double price(long ms) {
        long sec = ms / 1000;
        Session s = lastStarted(sec);
        if (!s.isOpen(sec)) {
            return close(s, MINUTES - 1);
        }
        int i = (int) ((sec - s.start) / 60);
        double from = points(s)[i];
        double to = points(s)[i + 1];
        double p = from + (to - from) * ((sec - s.start) % 60) / 60.0;
        // a small tick that changes every 3 s
        p += (hash(ms / 3000, 7) - 3) * 0.01;
        return round(p);
    }

    public Quote quote(long ms) {
        long sec = ms / 1000;
        double p = price(ms);
        boolean open = isOpen(sec);
        int buy = open ? 10 + hash(ms / 3000, 290) : 0;
        int sell = open ? 10 + hash(ms / 3000 + 1, 290) : 0;
        return new Quote(session(sec), p, round(p + HALF_SPREAD), round(p - HALF_SPREAD), buy, sell);
    }

    /** open, then the close of each minute, of a session. */
    private double[] points(Session s) {
        return series.computeIfAbsent(s.start, start -> {
            Random r = new Random(seed ^ start);
            double day = start / 86400.0;
            double base = 270 + 8 * Math.sin(day / 9.0) + 3 * Math.sin(day / 2.3);
            double[] p = new double[MINUTES + 1];
            p[0] = round(base + r.nextGaussian() * 0.8);
            for (int i = 1; i <= MINUTES; i++) {
                p[i] = round(p[i - 1] + r.nextGaussian() * 0.12 + (base - p[i - 1]) * 0.01);
            }
            return p;
        });
    }

    private int hash(long n, int mod) {
        long h = (n * 0x9E3779B97F4A7C15L) ^ seed;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (int) Math.floorMod(h, (long) mod);
    }

    static double round(double p) {
        return Math.round(p * 100) / 100.0;
    }

    static String money(double p) {
        return String.format("%.2f", p);
    }
}
