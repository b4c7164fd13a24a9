/*
 * Shows a live quote and an intraday price chart for the product type stored in UserPrefs, and
 * starts the buy-more or buy-empty order flow. Two HqTime timers drive the polling: a 3-second one
 * requests the quote, and a one-minute one requests chart data and, on every third tick, the
 * notice list. Every response arrives through callBack, which sends it by operation string to
 * netFinishOk or netErr. The first successful quote saves the stock code and triggers the first
 * chart load. The two buttons request risk info, whose response opens the order screen, opens a
 * confirmation screen or shows a dialog. onPause and onResume stop and restart the timers, and the
 * static isfinishing flag makes callBack drop responses while the page is paused.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_buyMainHq;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_buyMainHqChart;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_confRisk;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_getMsgList;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_getRisk;
import com.valnolor.cpb.transaction.stock.page.IPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DateUtils;
import unnamed.LogUtil;
import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

public class HhqPage extends FrameLayout implements View.OnClickListener, IPage, NetworkRequestManager.Callback {
    /**
     * Static, so it is shared by every HhqPage instance; onPause sets it and onResume clears it,
     * and callBack ignores all responses while it is true.
     */
    public static boolean isfinishing;
    public static final int REQUEST_CODE = 90002;
    private static final String Tag = "HhqPage";
    /**
     * Passed as the operation tag of each request, so the response comes back to callBack with the
     * same string.
     */
    private static final String buyMainHqChartService = RequestInfo.G_BUYMAIN_HQ_CHART.getOperationType();

    private static final String buyMainHqService = RequestInfo.G_BUY_MAIN_HQ.getOperationType();
    private BaseActivity context;
    /**
     * Body of the last successful chart response; it stays null until the first one arrives.
     */
    private G_buyMainHqChart.Body chart;
    private G_buyMainHq g_buyMainHq;
    private G_buyMainHqChart g_buyMainHqChart;
    /**
     * Counts quote and chart failures since the last successful quote; at 5 or more the page
     * reports a link error and blanks the quote.
     */
    private int hqErr;

    /**
     * Set by whichever button started the risk check, true for buy-more and false for buy-empty,
     * and sent as the "isMore" extra to the next screen.
     */
    private boolean isMore;

    /**
     * Taken from the last non-empty chart body and sent as the start point when the minute tick
     * appends chart data.
     */
    public long marketTime;

    /**
     * Minute ticks since the last notice request, cycling 0, 1, 2.
     */
    private int minuteCount;
    private HqTime minuteTime;
    private TextView msg;
    /**
     * Price points handed to the chart view; null until the first chart request. Appends stop once
     * it holds 330 or more points.
     */
    private List<Float> records;
    private HqTime secondTime;
    /**
     * Server time in seconds, derived from the chart response header.
     */
    public long serverTime;

    private DrawWave surfaceView;


    private Long time_stamp;

    private Toast toast;
    private WorkDayView workDayView;

    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException.
     */
    public HhqPage(Context context) {
        super(context);
        this.context = (BaseActivity) context;
        init();
    }

    private void configInfo() {
    }

    private void haveNotHq() {
        ((TextView) findViewById(R.id.buyPrice)).setText("");
        ((TextView) findViewById(R.id.handNum)).setText("");
        ((TextView) findViewById(R.id.sellPrice)).setText("");
        ((TextView) findViewById(R.id.sellHandNum)).setText("");
    }

    private void hqErr() {
        context.networkResultErr(context.getString(R.string.data_link_err));
        haveNotHq();
    }

    /**
     * Inflates the layout, binds the views and creates both timers without starting them, since
     * onResume starts them. It then sends the first quote request.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gold_hhq_page, this, true);

        workDayView = (WorkDayView) findViewById(R.id.workDayView);
        msg = (TextView) findViewById(R.id.msg);
        msg.requestFocus();
        ((TextView) findViewById(R.id.buyPriceLable)).setText(getResources().getString(
                R.string.place_order_buy_price));
        ((TextView) findViewById(R.id.sellPriceLable)).setText(getResources().getString(
                R.string.place_order_sell_price));

        ((TextView) findViewById(R.id.buyMore)).setText(getResources().getString(R.string.place_order_buy_more));
        ((TextView) findViewById(R.id.buyEmpty)).setText(getResources().getString(R.string.place_order_sell_empty));
        surfaceView = (DrawWave) findViewById(R.id.surfaceView);

        initListener();
        minuteTime = new HqTime(new MinuteListion(), 60000);

        secondTime = new HqTime(new SecondListion(), 3000);



        // The first quote request; its success branch in netFinishOk also starts the first chart
        // load.
        G_buyMainHq.g_buyMainHq(context,
                UserPrefs.getInstance(getContext()).getProductType(), this,
                buyMainHqService);
    }

    private void initListener() {
        findViewById(R.id.buyMoreBtn).setOnClickListener(this);
        findViewById(R.id.buyEmptyBtn).setOnClickListener(this);
    }

    /**
     * taskid is 1 for a transport failure and 2 for an exception while handling a response. Quote
     * and chart failures are only counted, risk failures re-enable the buttons, and other
     * operations are only logged.
     */
    private void netErr(String operation, int taskid, String msg) {
        LogUtil.logInfo(Tag, operation + " what=" + taskid);
        if (RequestInfo.G_BUY_MAIN_HQ.getOperationType().equals(operation) || RequestInfo.G_BUYMAIN_HQ_CHART.getOperationType().equals(operation)) {
            hqErr++;
            // The counter is not reset here, so after the fifth consecutive failure every further
            // failure reports the error again until a quote succeeds.
            if (hqErr >= 5) {
                hqErr();
            }
        }
        else if (RequestInfo.G_GET_RISK.getOperationType().equals(operation)) {
            findViewById(R.id.buyMoreBtn).setEnabled(true);
            findViewById(R.id.buyEmptyBtn).setEnabled(true);

            context.netErr(operation, taskid, msg);
        }
    }

    private void netFinishOk(String operation, BaseRes data) {
        if (RequestInfo.G_BUYMAIN_HQ_CHART.getOperationType().equals(operation)) {

            g_buyMainHqChart = (G_buyMainHqChart) data;
            if (g_buyMainHqChart.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                // The whole series is replaced when there is no chart yet or the list is empty.
                // The minute tick's refresh sets records to an empty list, so the next response
                // lands here instead of appending.
                if (chart == null || records.size() == 0) {
                    chart = g_buyMainHqChart.body;
                    records = new ArrayList<Float>(Arrays.asList(chart.records));
                }
                else {
                    LogUtil.logError(Tag, "add records");
                    chart = g_buyMainHqChart.body;
                    // The size is checked before adding, so a response arriving at 329 points
                    // still adds all of its points.
                    if (records.size() < 330) {
                        records.addAll(new ArrayList<Float>(Arrays.asList(chart.records)));
                    }

                }
                // With no points and a zero or inverted price range, the drawing gets a fixed span
                // from 100 to 200.
                if (records.size() == 0 && chart.highPrice - chart.lowPrice <= 0) {
                    chart.highPrice = 200;
                    chart.lowPrice = 100;
                }
                LogUtil.logError(operation, "chart=" + chart.toString());
                LogUtil.logError(operation, "records.size()=" + records.size());
                surfaceView.draw(records, chart.highPrice, chart.lowPrice, chart.newPrice);
            }
        }
        else if (RequestInfo.G_BUY_MAIN_HQ.getOperationType().equals(operation)) {

            g_buyMainHq = (G_buyMainHq) data;
            if (g_buyMainHq.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                hqErr = 0;
                ((TextView) findViewById(R.id.buyPrice)).setText(g_buyMainHq.body.buyPrice);
                ((TextView) findViewById(R.id.handNum)).setText(g_buyMainHq.body.buyNumber + getResources().getString(R.string.transaction_unit));
                ((TextView) findViewById(R.id.sellPrice)).setText(g_buyMainHq.body.sellPrice);
                ((TextView) findViewById(R.id.sellHandNum)).setText(g_buyMainHq.body.sellNumber + getResources().getString(R.string.transaction_unit));
                ((TextView) findViewById(R.id.organization)).setText(g_buyMainHq.body.stockCode + g_buyMainHq.body.stockExchange);
                // A newPrice that is not numeric throws NumberFormatException. callBack catches it
                // and counts it through netErr with taskid 2.
                surfaceView.drawNonius(Float.parseFloat(g_buyMainHq.body.newPrice));
                workDayShow();
                //保存 Stock code
                UserPrefs userPefs = UserPrefs.getInstance(context);
                userPefs.setStockCode(g_buyMainHq.body.stockCode);
                userPefs.commit();


                // The chart is created only while both chart and records are null. Setting records
                // to an empty list first stops every later 3-second quote from requesting the
                // chart again.
                if (g_buyMainHq != null && g_buyMainHq.body != null && chart == null && records == null) {
                    LogUtil.logError(Tag, "create chart");
                    records = new ArrayList<Float>();
                    G_buyMainHqChart.g_buyMainHqChart(
                            context,
                            g_buyMainHq.body.stockCode,
                            null,
                            UserPrefs.getInstance(getContext()).getProductType(),
                            this, buyMainHqChartService);
                }

            }
            else if(g_buyMainHq.head.code == 20104){
                haveNotHq();
            }
            else {
                // Any other error code counts like a network failure.
                hqErr++;
                if (hqErr >= 5) {
                    hqErr();
                }
            }
        }
        else if (RequestInfo.G_GET_RISK.getOperationType().equals(operation)) {
            // Hides the wait dialog that onClick showed.
            context.hideWaitDialog();
            final G_getRisk res = (G_getRisk) data;
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) //正常返回
            {
                UserPrefs userPefs = UserPrefs.getInstance(context);
                // The whole risk body is stored in prefs as JSON.
                userPefs.setProductTypeData(new Gson().toJson(res.body));
                userPefs.commit();

                // Only type 0 finishes the host activity. Type 1 leaves it open behind the
                // confirmation screen, and type 2 only shows a dialog. After type 0 or 1 the
                // buttons stay disabled until onResume.
                if (res.body.riskType == 0) {//无提示
                    Intent intent = new Intent(context, PlaceOrdreActivity.class);
                    intent.putExtra("isMore", isMore);
                    context.startActivity(intent);
                    context.finish();
                }
                else if (res.body.riskType == 1) {//带确认勾选
                    Intent intent = new Intent(context, RuleAffirmActivity.class);
                    intent.putExtra("isMore", isMore);
                    // The riskId goes to the confirmation screen as "rule_id".
                    intent.putExtra("rule_id", res.body.riskId);
                    context.startActivity(intent);
                }
                else if (res.body.riskType == 2) {//带提示
                    findViewById(R.id.buyMoreBtn).setEnabled(true);
                    findViewById(R.id.buyEmptyBtn).setEnabled(true);
                    riskNote(res.body.riskId, res.body.riskMsg);
                }
            }
            else {
                // On an error code the buttons come back and the server message is shown.
                findViewById(R.id.buyMoreBtn).setEnabled(true);
                findViewById(R.id.buyEmptyBtn).setEnabled(true);
                context.showNoteDialog(null, res.head.msg);
            }
        }
        else if (RequestInfo.G_CONF_RISK.getOperationType().equals(operation)) { //风险确认
            context.hideWaitDialog();
            if (RequestInfo.G_CONF_RISK.getOperationType().equals(operation)) {
                final G_confRisk res = (G_confRisk) data;
                if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) //正常返回
                {
                    // Only a "Y" result, in any letter case, opens the order screen; any other
                    // result leaves the page unchanged.
                    if ("Y".equalsIgnoreCase(res.body.resultCode)) {
                        Intent intent = new Intent(context, PlaceOrdreActivity.class);
                        intent.putExtra("isMore", isMore);
                        context.startActivity(intent);
                    }
                }
                else {
                    context.showNoteDialog(null, res.head.msg);
                }
            }
        }
        else if (RequestInfo.G_GET_MSG_LIST.getOperationType().equals(operation)) { //取公告
            // Each notice is preceded by a run of spaces and all are joined into one string in the
            // msg view, which takes focus in init. An empty list gives empty text.
            final G_getMsgList res = (G_getMsgList) data;
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) //正常返回
            {
                TextView tv = (TextView) findViewById(R.id.msg);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < res.body.msgs.size(); i++) {
                    sb.append("                                ");
                    sb.append(res.body.msgs.get(i).msg);
                }
                tv.setText(sb.toString());
            }
        }
    }

    private void riskNote(final String riskId, String msg) {
        context.showNoteDialog(null, msg);
    }

    private void workDayShow() {
        if (g_buyMainHq != null && g_buyMainHq.body != null) {
            // Needs a quote first; the header serverTime is parsed as a long, and a non-numeric
            // value throws.
            workDayView.ctr(g_buyMainHq.body.startTime, g_buyMainHq.body.endTime, Long.parseLong(g_buyMainHq.head.serverTime));
        }
    }

    @Override
    public void callBack(String operation, Object rsp, int what, String msg) {
        // Drops responses once the activity is finishing or while a page is paused.
        if (!context.isFinishing() && !isfinishing) {
            try {
                // A what of 0 means a response was delivered; anything else is treated as a
                // transport failure.
                if (what == 0) {
                    //正常返回
                    final BaseRes resInfo = (BaseRes) rsp;
                    // A session timeout is handed to the activity for every operation before any
                    // dispatch.
                    if (resInfo.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) { // session过期
                        context.sessionTimeout(null, resInfo.head.msg);
                    }
                    else {
                        netFinishOk(operation, resInfo);
                    }
                }
                else {
                    netErr(operation, 1, "");
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().getName(), operation + "=" + e);
                e.printStackTrace();
                netErr(operation, 2, "");
            }
        }
    }

    @Override
    public void onClick(View p) {
        switch (p.getId()) {
            case R.id.buyMoreBtn://买多
                // Both buttons are disabled until the risk request fails (netErr), returns a
                // notice or an error code, or the page resumes, which blocks a second submission.
                findViewById(R.id.buyMoreBtn).setEnabled(false);
                findViewById(R.id.buyEmptyBtn).setEnabled(false);
                // Set before the request so that the risk response branch reads the right
                // direction.
                isMore = true;
                context.showWaitDialog("");
                G_getRisk.g_getRisk(
                        context,
                        UserPrefs.getInstance(context).getProductType(),
                        this, RequestInfo.G_GET_RISK.getOperationType());
                break;
            case R.id.buyEmptyBtn://买空
                findViewById(R.id.buyMoreBtn).setEnabled(false);
                findViewById(R.id.buyEmptyBtn).setEnabled(false);
                isMore = false;
                context.showWaitDialog("");
                G_getRisk.g_getRisk(
                        context,
                        UserPrefs.getInstance(context).getProductType(),
                        this, RequestInfo.G_GET_RISK.getOperationType());
                break;
        }
    }

    @Override
    public void onPause() {
        // Both timers stop, so no quote, chart or notice polling happens while paused.
        minuteTime.stopTime();
        secondTime.stopTime();
        if (workDayView != null) {
            workDayView.stopTime();
        }



        isfinishing = true;
        surfaceView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Re-enables the buttons, which ends any block set by onClick.
        findViewById(R.id.buyMoreBtn).setEnabled(true);
        findViewById(R.id.buyEmptyBtn).setEnabled(true);
        if (minuteTime != null) {
            // run() starts with zero delay, so a chart tick and a quote tick fire right away on
            // every resume. The chart tick also advances minuteCount.
            minuteTime.run();
        }
        if (secondTime != null) {
            secondTime.run();
        }
        if (workDayView != null) {
            workDayShow();
        }


        isfinishing = false;
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void reSetData() {
    }

    /**
     * On each minute tick it picks a full chart reload, an append or a first load, and on every
     * third tick it requests the notices.
     */
    class MinuteListion implements HqTime.OnListener {

        @Override
        public void onAlarmClock() {
            // No chart request is sent until a quote has arrived.
            if (g_buyMainHq != null && g_buyMainHq.body != null) {
                // 对图形数据请求的判断
                if (chart != null || records != null) {
                    if (g_buyMainHqChart != null && g_buyMainHqChart.head.serverTime != null) {
                        // The header time is in milliseconds and is cut to whole seconds, e.g.
                        // 1234567890 becomes 1234567.
                        serverTime = Long.parseLong(g_buyMainHqChart.head.serverTime) / 1000;
                    }
                    if (chart != null && chart.records.length > 0) {
                        marketTime = chart.marketTime;
                    }
                    LogUtil.logError(Tag, "serverTime=" + DateUtils.formatMonthDayTime(serverTime)
                            + " "
                            + serverTime
                            + ",marketTime=" + DateUtils.formatMonthDayTime(marketTime)
                            + " "
                            + marketTime + ",startTime="
                            + DateUtils.formatMonthDayTime(g_buyMainHq.body.startTime)
                            + " "
                            + g_buyMainHq.body.startTime + ",endTime="
                            + DateUtils.formatMonthDayTime(g_buyMainHq.body.endTime)
                            + " "
                            + g_buyMainHq.body.endTime + ",expireTime=" + DateUtils.formatMonthDayTime(g_buyMainHq.body.expireTime) + " " + g_buyMainHq.body.expireTime);

                    // && binds tighter than ||, so there are two windows for a full reload: from
                    // 600 s before to 300 s after startTime, and up to 300 s after endTime. For
                    // example, with startTime 10000 and endTime 20000, serverTime 9500 gives -500,
                    // which reloads, while 10400 gives 400 and -9600, which appends.
                    if (serverTime - g_buyMainHq.body.startTime > -600
                            && serverTime - g_buyMainHq.body.startTime < 300
                            || serverTime - g_buyMainHq.body.endTime > 0
                            && serverTime - g_buyMainHq.body.endTime < 300) {
                        LogUtil.logError(Tag, "refresh chart");
                        // Emptying the list makes the response replace the series.
                        records = new ArrayList<Float>();
                        G_buyMainHqChart.g_buyMainHqChart(context, g_buyMainHq.body.stockCode, null, UserPrefs.getInstance(getContext()).getProductType(), HhqPage.this, buyMainHqChartService);
                    }
                    else {
                        LogUtil.logError(Tag, "append chart");
                        // Passing marketTime asks for points from there on, where the null in the
                        // other calls asks for the full series.
                        G_buyMainHqChart.g_buyMainHqChart(context, g_buyMainHq.body.stockCode, marketTime + "", UserPrefs.getInstance(getContext()).getProductType(), HhqPage.this, buyMainHqChartService);
                    }
                }
                else {
                    LogUtil.logError(Tag, "create chart");
                    // Neither chart nor records exists yet, for example when the first
                    // quote-triggered load has not been sent.
                    records = new ArrayList<Float>();
                    G_buyMainHqChart.g_buyMainHqChart(context, g_buyMainHq.body.stockCode, null, UserPrefs.getInstance(getContext()).getProductType(), HhqPage.this, buyMainHqChartService);
                }
                LogUtil.logError(Tag, "chart size=" + records.size());
            }
            // Counts every tick, even without a quote. Ticks 1 and 2 send nothing, and tick 3
            // resets the count and requests notices.
            minuteCount++;
            if (minuteCount >= 3) {
                minuteCount = 0;
                G_getMsgList.g_getMsgList(context, HhqPage.this);
            }
        }

    }

    /**
     * Requests a fresh quote on each 3-second tick.
     */
    class SecondListion implements HqTime.OnListener {

        @Override
        public void onAlarmClock() {
            G_buyMainHq.g_buyMainHq(
                    context,
                    UserPrefs.getInstance(getContext()).getProductType(), HhqPage.this,
                    buyMainHqService);
        }

    }
}
