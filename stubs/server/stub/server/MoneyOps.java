/*
 * Stand-in for the app's trading server: the money operations — profit withdrawn to the balance,
 * top-up orders, withdrawal bank cards and withdrawals to them. State is kept on the Member.
 * A top-up is paid through a payment channel outside the app; this replacement records the deposit
 * order and, as a billing stand-in does, leaves it unpaid, so the balance does not grow by itself.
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
import java.util.concurrent.atomic.AtomicLong;

final class MoneyOps {

    /** Daily withdrawal limit to bank cards, and the smallest single withdrawal. */
    static final BigDecimal DAILY_QUOTA = new BigDecimal("50000.00");
    static final BigDecimal MIN_QUOTA = new BigDecimal("1.00");
    static final String TO_ACCOUNT_TIME = "1-2个工作日";

    /** code, name, single withdrawal limit, daily limit, whether a branch must be named. */
    static final String[][] BANKS = {
            {"ICBC", "中国工商银行", "50000.00", "50000.00", "1"},
            {"CCB", "中国建设银行", "50000.00", "50000.00", "1"},
            {"ABC", "中国农业银行", "20000.00", "50000.00", "1"},
            {"CMB", "招商银行", "10000.00", "50000.00", "0"},
    };

    /** Provinces, each followed by its cities. */
    static final String[][] PROVINCES = {
            {"北京市", "北京市"},
            {"上海市", "上海市"},
            {"广东省", "广州市", "深圳市", "珠海市"},
            {"浙江省", "杭州市", "宁波市"},
    };

    /** Branch names: bank + city + one of these. */
    static final String[] BRANCHES = {"分行营业部", "城东支行", "城西支行", "高新区支行"};

    private static final AtomicLong seq = new AtomicLong(1000);

    private MoneyOps() {
    }

    static void register(TradeServer s) {
        s.op("withdrawToCpb", MoneyOps::withdrawToCpb);
        s.op("deposit", MoneyOps::deposit);
        s.op("requestWithdraw2", MoneyOps::requestWithdraw2);
        s.op("doWithdraw", MoneyOps::doWithdraw);
        s.op("listWithdrawBanks", MoneyOps::listWithdrawBanks);
        s.op("getWithdrawBankAreaInfo", MoneyOps::getWithdrawBankAreaInfo);
        s.op("addWithdrawCard", MoneyOps::addWithdrawCard);
    }

    /** A positive amount with at most two decimals, else 1001. */
    static BigDecimal amount(String s) throws TradeServer.Fail {
        if (s == null || !s.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(s).signum() <= 0) {
            throw new TradeServer.Fail(1001, "金额格式不正确");
        }
        return new BigDecimal(s).setScale(2);
    }

    static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String[] bank(String code) {
        for (String[] b : BANKS) {
            if (b[0].equals(code)) {
                return b;
            }
        }
        return null;
    }

    /** Records a change of the balance ("cpb") or profit ("profit") account on the member. */
    static void flow(TradeServer.Call c, Member m, String account, String type, BigDecimal change, String orderNo) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("account", account);
        f.put("type", type);
        f.put("amount", change);
        f.put("balance", "cpb".equals(account) ? m.balance : m.profit);
        f.put("orderNo", orderNo);
        f.put("time", c.now());
        m.flows.add(f);
    }

    /** Withdraw2cpb: profit → balance. result "1" done, "0" when more than the profit was asked. */
    static Object withdrawToCpb(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        BigDecimal money = amount(c.need("money"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("money", money(money));
        if (money.compareTo(m.profit) > 0) {
            body.put("result", "0");
            return body;
        }
        String orderNo = "W" + seq.incrementAndGet();
        m.profit = m.profit.subtract(money);
        flow(c, m, "profit", "提取到操盘宝", money.negate(), orderNo);
        m.balance = m.balance.add(money);
        flow(c, m, "cpb", "收益转入", money, orderNo);
        body.put("result", "1");
        return body;
    }

    /** DepositeRes: a top-up order for the payment channel; it stays unpaid. */
    static Object deposit(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        BigDecimal money = amount(c.need("money"));
        String businessId = "D" + seq.incrementAndGet();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("businessId", businessId);
        order.put("money", money);
        order.put("status", "unpaid");
        order.put("time", c.now());
        m.deposits.add(order);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("payData", "businessId=" + businessId + "&amount=" + money(money) + "&memberId=" + m.memberId);
        body.put("payModeCode", "ONLINE");
        body.put("channelCode", "CASHIER");
        body.put("spId", "CPB");
        body.put("sysProvide", "CPB");
        body.put("businessId", businessId);
        body.put("token", TradeServer.sha256(businessId + m.memberId + c.now()));
        return body;
    }

    /** What was withdrawn to bank cards today. */
    static BigDecimal withdrawnToday(TradeServer.Call c, Member m) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date(c.now()));
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> f : m.flows) {
            if ("提现".equals(f.get("type"))
                    && today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date((Long) f.get("time"))))) {
                sum = sum.subtract((BigDecimal) f.get("amount"));
            }
        }
        return sum;
    }

    /** RequestWithdrawRes2: balance, the member's cards and today's quota. */
    static Object requestWithdraw2(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> card : m.cards) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("bankCode", card.get("bankCode"));
            out.put("cardId", card.get("cardId"));
            out.put("last", card.get("last"));
            out.put("showInfo", card.get("showInfo"));
            cards.add(out);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("balance", money(m.balance));
        body.put("cardList", cards);
        body.put("minQuota", money(MIN_QUOTA));
        body.put("quota", money(DAILY_QUOTA.subtract(withdrawnToday(c, m)).max(BigDecimal.ZERO)));
        body.put("toAccountTime", TO_ACCOUNT_TIME);
        return body;
    }

    /** WithdrawalCardRes: balance → one of the member's cards, within the limits. */
    static Object doWithdraw(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        String cardId = c.need("cardId");
        BigDecimal money = amount(c.need("money"));
        Map<String, Object> card = null;
        for (Map<String, Object> k : m.cards) {
            if (cardId.equals(k.get("cardId"))) {
                card = k;
            }
        }
        if (card == null) {
            throw new TradeServer.Fail(3001, "提现银行卡不存在");
        }
        BigDecimal once = new BigDecimal(bank((String) card.get("bankCode"))[2]);
        if (money.compareTo(MIN_QUOTA) < 0) {
            throw new TradeServer.Fail(3002, "单笔提现不能少于" + money(MIN_QUOTA) + "元");
        }
        if (money.compareTo(once) > 0) {
            throw new TradeServer.Fail(3003, "超过该银行单笔限额" + money(once) + "元");
        }
        if (money.compareTo(DAILY_QUOTA.subtract(withdrawnToday(c, m))) > 0) {
            throw new TradeServer.Fail(3004, "超过今日可提现额度");
        }
        if (money.compareTo(m.balance) > 0) {
            throw new TradeServer.Fail(3005, "可用余额不足");
        }
        m.balance = m.balance.subtract(money);
        flow(c, m, "cpb", "提现", money.negate(), "T" + seq.incrementAndGet());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("needValidSecurityProduct", "false");
        body.put("successTitle", "提现申请已提交");
        body.put("successMsg", money(money) + "元将提现到" + card.get("showInfo") + "，预计" + TO_ACCOUNT_TIME + "到账");
        return body;
    }

    /** WithdrawBanksList: the banks cards can be added for, with their limits. */
    static Object listWithdrawBanks(TradeServer.Call c) {
        List<Map<String, Object>> banks = new ArrayList<>();
        for (String[] b : BANKS) {
            Map<String, Object> bank = new LinkedHashMap<>();
            bank.put("bankCode", b[0]);
            bank.put("bankName", b[1]);
            bank.put("maxAmount", limit(b[3]));
            bank.put("withdrawOnceLimit", limit(b[2]));
            banks.add(bank);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("banks", banks);
        return body;
    }

    static Map<String, Object> limit(String amount) {
        Map<String, Object> m = new LinkedHashMap<>();
        BigDecimal a = new BigDecimal(amount);
        m.put("amount", money(a));
        m.put("cent", a.movePointRight(2).toBigInteger().toString());
        m.put("centFactor", "100");
        m.put("currency", "CNY");
        return m;
    }

    static String[] province(String name) {
        for (String[] p : PROVINCES) {
            if (p[0].equals(name)) {
                return p;
            }
        }
        return null;
    }

    static List<String> branches(String[] bank, String city) {
        List<String> list = new ArrayList<>();
        if ("1".equals(bank[4])) {
            for (String b : BRANCHES) {
                list.add(bank[1] + city + b);
            }
        }
        return list;
    }

    /**
     * WithdrawBankAreaInfo: banks, provinces with cities, and the branches of the chosen bank in
     * the chosen city (bankCode, provName, cityName; unknown or empty ones fall back to the first).
     */
    static Object getWithdrawBankAreaInfo(TradeServer.Call c) {
        String[] bank = bank(c.p("bankCode"));
        if (bank == null) {
            bank = BANKS[0];
        }
        String[] prov = province(c.p("provName"));
        if (prov == null) {
            prov = PROVINCES[0];
        }
        String city = prov[1];
        for (int i = 1; i < prov.length; i++) {
            if (prov[i].equals(c.p("cityName"))) {
                city = prov[i];
            }
        }
        List<Map<String, Object>> banks = new ArrayList<>();
        for (String[] b : BANKS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", b[0]);
            m.put("name", b[1]);
            m.put("needBranch", b[4]);
            banks.add(m);
        }
        List<Map<String, Object>> provinces = new ArrayList<>();
        for (String[] p : PROVINCES) {
            List<Map<String, Object>> cities = new ArrayList<>();
            for (int i = 1; i < p.length; i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", p[i]);
                cities.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", p[0]);
            m.put("cities", cities);
            provinces.add(m);
        }
        List<Map<String, Object>> branches = new ArrayList<>();
        for (String b : branches(bank, city)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("aliasName", b.substring(bank[1].length()));
            m.put("branchName", b);
            branches.add(m);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("defaultBankCode", bank[0]);
        body.put("defaultBankName", bank[1]);
        body.put("defaultProvName", prov[0]);
        body.put("defaultCityName", city);
        body.put("defaultBranches", branches);
        body.put("banks", banks);
        body.put("provinces", provinces);
        return body;
    }

    /** Adds a withdrawal card: a known bank, city and (when the bank needs one) branch; 12–19 digits. */
    static Object addWithdrawCard(TradeServer.Call c) throws TradeServer.Fail {
        Member m = c.member();
        String[] bank = bank(c.need("bankCode"));
        String[] prov = province(c.need("provName"));
        String city = c.need("cityName");
        String cardNo = c.need("cardNo");
        if (bank == null || prov == null || !java.util.Arrays.asList(prov).subList(1, prov.length).contains(city)) {
            throw new TradeServer.Fail(1001, "参数错误");
        }
        if ("1".equals(bank[4]) && !branches(bank, city).contains(c.p("branchName"))) {
            throw new TradeServer.Fail(3006, "请选择开户支行");
        }
        if (!cardNo.matches("\\d{12,19}")) {
            throw new TradeServer.Fail(3007, "银行卡号不正确");
        }
        for (Map<String, Object> k : m.cards) {
            if (cardNo.equals(k.get("cardNo"))) {
                throw new TradeServer.Fail(3008, "该银行卡已添加");
            }
        }
        String last = cardNo.substring(cardNo.length() - 4);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("cardId", "C" + seq.incrementAndGet());
        card.put("cardNo", cardNo);
        card.put("bankCode", bank[0]);
        card.put("last", last);
        card.put("showInfo", bank[1] + " 尾号" + last);
        card.put("provName", prov[0]);
        card.put("cityName", city);
        card.put("branchName", "1".equals(bank[4]) ? c.p("branchName") : "");
        m.cards.add(card);
        return null;
    }
}
