/*
 * Stand-in for the app's H5 pages (R.string.h5_platform, comm.H5Url): simple Chinese HTML pages under
 * /h5/ on the server replacement. The live page shows the gold market as it is at the request.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

final class H5Pages {

    static final String PATH = "/h5/";

    private H5Pages() {
    }

    static void register(TradeServer s) {
        s.path(PATH, ex -> serve(ex, s.now()));
    }

    private static void serve(HttpExchange ex, long now) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PATH.length());
        String query = ex.getRequestURI().getRawQuery();
        String html = page(name, query == null ? "" : query, now);
        byte[] bytes = (html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(html == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The page's HTML at the server's time now (ms), or null when there is no such page. */
    static String page(String name, String query, long now) {
        GoldMarket market = GoldMarket.get();
        String open = hm(market.openSecond());
        String close = hm(market.openSecond() + GoldMarket.MINUTES * 60);
        switch (name) {
            case "rule.html":
                return html("交易规则",
                        "<p>黄金夜盘：T+0 交易，每个交易日 " + open + " 至次日 " + close + "，收盘时未平仓的订单按收盘价结算。</p>"
                                + "<p>股票：T+1 交易，买入后下一个交易日起可以卖出。</p>"
                                + "<p>亏损达到止损线时自动平仓，亏损以止损金为限，盈利按约定比例分成。</p>");
            case "goldNightRule.html":
                return html("黄金夜盘交易规则",
                        "<p>交易时间：每个交易日 " + open + " 至次日 " + close + "。</p>"
                                + "<p>买涨：以买入价成交，价格上涨时盈利；买跌：以卖出价成交，价格下跌时盈利。</p>"
                                + "<p>亏损达到止损线时自动平仓，收盘时未平仓的订单按收盘价结算。</p>");
            case "instruction.html":
                return html("新手指引",
                        "<p>1. 在侧边菜单选择交易品种。</p><p>2. 在“买入”页查看行情，点击买涨或买跌下单。</p>"
                                + "<p>3. 在“卖出”页查看持仓并卖出，在“结算”页查看已结算订单。</p>");
            case "goldNightIntroduce.html":
                return html("黄金夜盘介绍", "<p>以" + GoldMarket.EXCHANGE + GoldMarket.STOCK_CODE + "价格为准，T+0 交易，"
                        + open + " 开盘，次日 " + close + " 收盘。</p>");
            case "stockIntroduce.html":
                return html("股票交易介绍", "<p>T+1 股票交易，交易日 09:30 至 15:00。</p>");
            case "stockRule.html":
                return html("股票交易规则", "<p>买入后下一个交易日起可以卖出，亏损达到止损线时自动卖出。</p>");
            case "cpbIntroduce.html":
                return html("余额账户介绍", "<p>余额可用于支付保证金，也可以提现到银行卡。</p>");
            case "rechargeFlow.html":
                return html("充值流程", "<p>1. 在“我的账户”点击充值。</p><p>2. 输入金额并选择支付方式。</p><p>3. 支付成功后余额即时到账。</p>");
            case "withdrawCash.html":
                return html("提现说明", "<p>先添加提现银行卡，再输入提现金额和支付密码，1 至 3 个工作日到账。</p>");
            case "scanning.html":
                return html("在线帮助", "<p>工作日 09:00 至 18:00 可拨打客服电话咨询。</p>");
            case "live.html":
                return live(market, param(query, "productType"), now);
            default:
                return null;
        }
    }

    private static String live(GoldMarket market, String productType, long now) {
        if (!GoldMarket.PRODUCT.equals(productType)) {
            return html("股票直播", "<p>今日暂无直播。</p>");
        }
        GoldMarket.Quote q = market.quote(now);
        String state = market.isOpen(now / 1000) ? "交易中" : "休市";
        return html("黄金夜盘直播", "<p>" + GoldMarket.STOCK_NAME + " " + GoldMarket.STOCK_CODE + "（" + state + "）</p>"
                + "<p>最新价 " + GoldMarket.money(q.newPrice) + " 元/克</p>"
                + "<p>买入价 " + GoldMarket.money(q.buyPrice) + "　卖出价 " + GoldMarket.money(q.sellPrice) + "</p>"
                + "<p>更新于 " + new SimpleDateFormat("HH:mm:ss").format(new Date(now)) + "</p>");
    }

    private static String param(String query, String key) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String hm(int secondOfDay) {
        int s = Math.floorMod(secondOfDay, 86400);
        return String.format("%02d:%02d", s / 3600, s % 3600 / 60);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
