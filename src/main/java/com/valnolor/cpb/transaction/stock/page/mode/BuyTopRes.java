/*
 * Requests a page of recent buy records and models the response they come back in. buyTop starts
 * from the app's common post parameters and adds the operation type, start id and limit. It then
 * hands the map to a NetworkRequestManager bound to the caller's callback, naming BuyTopRes.class
 * and the tag. Each record pairs a player nickname with stock code and name, buy time, new price,
 * change rate and applied amount, all kept as strings.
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

public class BuyTopRes extends BaseRes {

    private static final long serialVersionUID = 7675901961467996482L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 2856862956198921503L;

        public ArrayList<BuyTopStruct> records;

    }

    public static class BuyTopStruct implements Serializable {

        private static final long serialVersionUID = -3587506590675090385L;

        public String playerNickname;

        public String stockCode;

        public String stockName;

        public String buyTime;

        public String newPrice;

        public String changeRate;

        public String applyAmount;

    }

    /**
     * startId and limit go into the map exactly as given. Nothing is parsed or checked, so a null
     * or non-numeric value travels into the request unchanged.
     */
    public static void buyTop(String startId, String limit,
                              Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_NEW_BUY.getOperationType());
        params.put("startId", startId);
        params.put("limit", limit);
        // The operation type is sent twice: inside the parameters and as the second argument. This
        // call uses requestForced with a trailing true rather than the requestTyped used by most
        // requests in this package.
        netManager.requestForced(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_NEW_BUY.getOperationType(), params,
                BuyTopRes.class, tag, true);
    }

}
