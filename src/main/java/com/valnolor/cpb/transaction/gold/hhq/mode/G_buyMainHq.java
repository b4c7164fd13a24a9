/*
 * Response model and request helper for a quote summary. g_buyMainHq sends the request, and the
 * reply is parsed into this class: its Body holds the open, close and expiry times, the stock
 * code, exchange and name, and the latest, buy and sell prices and quantities. Prices and
 * quantities arrive as strings, while times are longs.
 */
package com.valnolor.cpb.transaction.gold.hhq.mode;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * 现货交易 标签页 信息
 *
 */
public class G_buyMainHq extends BaseRes {

    private static final long serialVersionUID = 2564470193625317631L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = -801400549890820629L;
        /** 开盘时间 */
        public long startTime;
        /** 闭盘时间 */
        public long endTime;
        public long expireTime;
        public String stockCode;
        /** 交易所 */
        public String stockExchange;
        public String stockName;
        /** 最近交易价 */
        public String newPrice;
        /** 主买价 */
        public String buyPrice;
        /** 主卖价 */
        public String sellPrice;
        /** 所有买数量 */
        public String buyNumber;
        /** 所有卖数量 */
        public String sellNumber;
    }

    /**
     * Starts from the shared post parameters from App and adds the operation type, the caller's
     * interfaceType and a fixed out_time of "5". It then sends through requestForced with an extra
     * true flag, whereas the other helpers here use requestTyped.
     */
    public static void g_buyMainHq(Context context, String interfaceType, NetworkRequestManager.Callback cd,
            String operationType) {
        NetworkRequestManager nrm = new NetworkRequestManager(cd);
        HashMap<String, String> parms = App.instance().postParams();
        parms.put("operationType", operationType);
        // 接口类型
        parms.put("interfaceType", interfaceType);

        parms.put("out_time","5");

        nrm.requestForced(context.getString(R.string.service_platform), operationType, parms,
                G_buyMainHq.class, null, true);
    }
}
