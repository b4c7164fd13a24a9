/*
 * Fetches a page of the user's orders and models the reply as a list of entries. Each entry gives
 * the stock name, order number, amounts, fund, buy and new prices, floating profit or loss and
 * order state, all as strings. stockOrders adds a start id and a limit to the app's common post
 * parameters and sends a typed request under the trade-orders operation type, naming
 * StockOrdersRes.class.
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

/**
 * 交易状态获取
 * */
public class StockOrdersRes extends BaseRes {

    private static final long serialVersionUID = -770141099508251907L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 6894581693556670173L;

        public ArrayList<OrdersStateStruct> records;

    }

    public static class OrdersStateStruct implements Serializable {

        private static final long serialVersionUID = -5020297657084926986L;

        public String floatingProfitLoss;

        public String stockAmount;

        public String zsFund;

        public String stockName;

        public String orderNo;

        public String applyAmount;

        public String buyPrice;

        public String newPrice;

        public String orderState;

    }

    /**
     * The limit arrives as an int and is turned into text with limit + "", so 20 becomes "20" and
     * -1 becomes "-1". No range check is made. startId is sent as given.
     */
    public static void stockOrders(String startId,
                                   int limit, Callback callback, String tag) {

        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_TRADE_ORDERS.getOperationType());
        params.put("startId", startId);
        params.put("limit", limit + "");
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_TRADE_ORDERS.getOperationType(), params,
                StockOrdersRes.class, tag);
    }

}
