/*
 * Requests, for one stock, the amounts that may be bought and models the reply as a list of
 * entries. Each entry gives a stockFund, a percent and an amount as strings. stockMaxAmount adds
 * only stockCode to the app's common post parameters and sends a typed request under the
 * max-buy-amount operation type, naming StockMaxAmountRes.class.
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

public class StockMaxAmountRes extends BaseRes {

    private static final long serialVersionUID = 8348817423179648618L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = -6450190269764838560L;

        /**
         * A null or empty list leaves callers with no amounts to offer, so they must check before
         * indexing.
         */
        public ArrayList<AmountRatio> records;

    }

    public static class AmountRatio implements Serializable {

        private static final long serialVersionUID = -7512670173444119468L;

        public String stockFund;

        public String percent;

        public String amount;

    }

    /**
     * stockCode is sent as given, with no check for null or empty.
     */
    public static void stockMaxAmount(String stockCode, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_MAX_BUY_AMOUNT.getOperationType());
        params.put("stockCode", stockCode);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_MAX_BUY_AMOUNT.getOperationType(), params,
                StockMaxAmountRes.class, tag);
    }

}
