/*
 * Fetches the full details of one order by its order number and models a flat body of strings.
 * These cover the stock, the buy and sell prices, amounts, types and times, several
 * profit-and-loss figures, the check-out type and time, creation and end times, and fund values.
 * stockOrderDetail adds orderNo to the app's common post parameters and sends a typed request
 * under the order-details operation type, naming StockOrderDetailRes.class.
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

/**
 * 交易详情
 */
public class StockOrderDetailRes extends BaseRes {

    private static final long serialVersionUID = -2127147779741695651L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 8275029315235105358L;

        /**
         * Every field is a String, so any numeric value such as a price, amount or profit must be
         * parsed by the reader, and a missing value stays null.
         */
        public String orderNo;

        public String stockCode;

        public String stockName;

        public String buyPrice;

        public String buyAmount;

        public String sellPrice;
        
        public String traderGains;

        public String offerorProfitLoss;
        public String lossCop;

        public String checkOutProfitLoss;

        public String productName;

        public String buyType;

        public String no;

        public String buyTime;

        public String sellAmount;

        public String sellType;

        public String checkOutType;

        public String sellTime;

        public String checkOutTime;

        public String createTime;

        public String endTime;
        
        public String zsFund;

        public String stockFund;

        public String stockAmount;
    }

    /**
     * orderNo is sent as given; it shares its name with StockCreateRes.Body.orderNo and with the
     * orderNo field of the list entries in StockOrdersRes.
     */
    public static void stockOrderDetail(String orderNo, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_ORDER_DETAILS.getOperationType());
        params.put("orderNo", orderNo);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_ORDER_DETAILS.getOperationType(), params,
                StockOrderDetailRes.class, tag);
    }
}
