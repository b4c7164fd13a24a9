/*
 * Requests per-day chart data for one stock and models the reply. The body names the stock, gives
 * a dayCount string and holds a list of entries. Each entry gives a date with open, high, low, new
 * and previous-close prices, volume and tran amount, all as strings. stockHQKChart sends only the
 * stockCode, on top of the app's common post parameters, in a typed request naming
 * StockHQKChartRes.class.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class StockHQKChartRes extends BaseRes {

    private static final long serialVersionUID = -5569909251749495519L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 6673508192012835767L;

        public String stockCode;

        public String stockName;

        /**
         * dayCount is a string, so callers must parse it before comparing it with the size of
         * records.
         */
        public String dayCount;

        public ArrayList<HQKChartStruct> records;

    }

    public static class HQKChartStruct implements Serializable {

        private static final long serialVersionUID = 3814868980735433986L;

        public String openPrice;

        public String date;

        public String highPrice;

        public String lowPrice;

        public String newPrice;

        public String volume;

        public String tranAmount;

        public String yesterdayClosePrice;

    }

    /**
     * No date range is sent, so the span of records is decided entirely by the reply.
     */
    public static void stockHQKChart(String stockCode, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_HQ_KCHART.getOperationType());
        params.put("stockCode", stockCode);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_HQ_KCHART.getOperationType(), params,
                StockHQKChartRes.class, tag);
    }

}
