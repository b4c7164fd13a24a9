/*
 * Searches stocks by free input and models the reply as one stock's name, code and abbreviation.
 * stockSearch sends inputStr with the app's common post parameters under the stock-search
 * operation type, naming StockSearchRes.class as the response type.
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

public class StockSearchRes extends BaseRes {

    private static final long serialVersionUID = -3003130636989877188L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 676390786579514268L;

        public String stockName;

        public String stockCode;

        /**
         * This abbreviation field is named stockAb here, whereas BuyNativeRes.BuyNativeStruct uses
         * stockAbbr.
         */
        public String stockAb;
    }

    public static void stockSearch(String inputStr, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_STOCK_SEARCH.getOperationType());
        // The input is sent exactly as typed, with no trimming and no check for null or empty.
        params.put("inputStr", inputStr);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_STOCK_SEARCH.getOperationType(), params,
                StockSearchRes.class, tag);

    }

}
