/*
 * Response model and request helper for one stock's chart data. g_buyMainHqChart asks for it,
 * optionally from a given time, and the reply fills Body with the market time, the latest, high
 * and low prices, and the day's records as boxed floats.
 */
package com.valnolor.cpb.transaction.gold.hhq.mode;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.LogUtil;
import unnamed.NetworkRequestManager;

/**
 * 现货交易 标签页 信息
 *
 */
public class G_buyMainHqChart extends BaseRes {
    private static final String Tag = "g_buyMainHqChart";
    private static final long serialVersionUID = 2518414210720551529L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = -9018854565050243027L;
        /** 当前时间，时间戳 */
        public long marketTime;
        /** 最近交易价 */
        public float newPrice;
        /** 日最高价 */
        public float highPrice;
        public float lowPrice;
        /** 当日历史数据 */
        public Float[] records;

        /**
         * marketTime is in seconds; for example, 1700000000 becomes 1700000000000 ms.
         */
        public long getMarketTimeMs() {
            return marketTime * 1000;
        }
    }

    public static void g_buyMainHqChart(Context context, String stockCode, String fromTime,
            String interfaceType, NetworkRequestManager.Callback cd, String operationType) {
        NetworkRequestManager nrm = new NetworkRequestManager(cd);
        HashMap<String, String> parms = App.instance().postParams();
        parms.put("operationType", operationType);
        parms.put("stockCode", stockCode);
        // fromTime is optional and is left out of the parameters when null. When present it must
        // parse as an int, because the debug log calls Integer.parseInt, and a non-numeric value
        // throws NumberFormatException before the request is sent.
        if (null != fromTime) {
            parms.put("fromTime", fromTime);
            LogUtil.logDebug(Tag,fromTime);
            LogUtil.logDebug(Tag,"int " + Integer.parseInt(fromTime));
        }
        // 接口类型
        parms.put("interfaceType", interfaceType);

        nrm.requestTyped(context.getString(R.string.service_platform), operationType, parms,
                G_buyMainHqChart.class, null);
    }
}
