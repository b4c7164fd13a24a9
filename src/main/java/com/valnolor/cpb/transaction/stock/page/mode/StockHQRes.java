/*
 * Fetches the current quote for one stock and models a body of stock code, name, new price and
 * change rate, all strings. stockHQ sends both the code and the name on top of the app's common
 * post parameters under the quote operation type.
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

public class StockHQRes extends BaseRes {

    private static final long serialVersionUID = -6938966890471403562L;

    public Body body;
    public static class Body implements Serializable {

        private static final long serialVersionUID = 7488594424260516179L;

        public String stockCode;

        public String stockName;

        public String newPrice;

        public String changeRate;
        
    }

    public static void stockHQ(String stockCode, String stockName, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_HQ.getOperationType());
        params.put("stockCode", stockCode);
        params.put("stockName", stockName);
        // Like BuyTopRes.buyTop, this uses requestForced with a trailing true rather than
        // requestTyped, naming StockHQRes.class as the response type.
        netManager.requestForced(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_HQ.getOperationType(), params,
                StockHQRes.class, tag, true);
    }

}
