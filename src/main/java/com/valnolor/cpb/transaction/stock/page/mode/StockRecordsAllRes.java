/*
 * Fetches transaction records with paging parameters and models a body of single string fields
 * rather than a list. These cover order number, buy and sell prices, applied amount, check-out
 * state, value and date, several profit-and-loss figures, and creation time. stockRecordsAll adds
 * a start id and a limit to the app's common post parameters and sends a typed request naming
 * StockRecordsAllRes.class.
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

public class StockRecordsAllRes extends BaseRes {

    private static final long serialVersionUID = 5750431307877477388L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1725655199743974173L;

        public String orderNo;

        public String buyPrice;

        public String applyAmount;

        /**
         * The check-out fields are strings, so a missing check-out leaves them null rather than
         * zero.
         */
        public String checkOutState;

        public String checkOut;

        public String offerorProfitLoss;

        public String lossCop;

        public String checkOutDate;

        public String checkOutProfitLoss;

        public String traderGains;

        public String sellPrice;

        public String createTime;

    }

    /**
     * The int limit becomes text through limit + "", so 15 is sent as "15". startId is passed
     * through without any check.
     */
    public static void stockRecordsAll(String startId,
                                             int limit, Callback callback, String tag) {

        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_TRANS_RECORD_ALL.getOperationType());
        params.put("startId", startId);
        params.put("limit", limit + "");
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_TRANS_RECORD_ALL.getOperationType(), params,
                StockRecordsAllRes.class, tag);
    }

}
