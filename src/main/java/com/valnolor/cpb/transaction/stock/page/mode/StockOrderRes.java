/*
 * Requests the trade state for an order number and models the reply as a list of entries. Each
 * entry gives the new price, the order number, the floating profit or loss and the order state,
 * all as strings. stockOrder adds orderNo to the app's common post parameters and sends a typed
 * request under the trade-state operation type, naming StockOrderRes.class.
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

public class StockOrderRes extends BaseRes {

    private static final long serialVersionUID = 7508183991633710812L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = -3953190553042539758L;

        /**
         * Although one orderNo is sent, the reply is shaped as a list, so callers must pick the
         * entry they need and check for null or empty.
         */
        public ArrayList<OrderStateStruct> records;

    }

    public static class OrderStateStruct implements Serializable {

        private static final long serialVersionUID = 4792954664690849253L;

        public String newPrice;

        public String orderNo;

        public String floatingProfitLoss; // 浮动盈亏

        public String orderState; // 订单状态

    }

    /**
     * orderNo goes into the map as given, with no check for null or empty.
     */
    public static void stockOrder(String orderNo, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_TRADE_STATE.getOperationType());
        params.put("orderNo", orderNo);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_TRADE_STATE.getOperationType(), params,
                StockOrderRes.class, tag);
    }

}
