/*
 * Requests chart data for one stock and models the reply. The body holds a Float array of records
 * alongside the new, open, high, low and previous-close prices, a market time and a forbidden
 * flag, all as strings. stockHQChart always sends stockCode and sends fromTime only when it has
 * content, then issues a typed request naming StockHQChartRes.class.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class StockHQChartRes extends BaseRes {

    private static final long serialVersionUID = 6993019185418785044L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1788283714629181920L;

        /**
         * records is the only numeric field; every price beside it is kept as a string.
         */
        public Float[] records;

        public String isForbidden;

        public String newPrice;

        public String openPrice;

        public String yesterdayClosePrice;

        public String highPrice;

        public String lowPrice;

        public String marketTime;

    }

    public static void stockHQChart(String stockCode, String fromTime, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_HQ_CHART.getOperationType());
        params.put("stockCode", stockCode);
        // The key is added only for a non-null, non-empty value. Passing null or "" sends
        // stockCode alone, while "t1" sends both keys.
        if(fromTime !=null && !"".equals(fromTime)){
            params.put("fromTime", fromTime);
        }

        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_HQ_CHART.getOperationType(), params,
                StockHQChartRes.class, tag);
    }

}
