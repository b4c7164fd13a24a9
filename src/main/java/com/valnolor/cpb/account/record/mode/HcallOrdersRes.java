/*
 * Fetches a page of transaction records and models the reply. getHCallOrders sends a starting id
 * and a page size under the tpoTransactionRecordsAll operation type and names HcallOrdersRes as
 * the response type. The reply's body.records list holds one Order per record.
 */
package com.valnolor.cpb.account.record.mode;

import android.content.Context;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class HcallOrdersRes extends BaseRes {

    private static final long serialVersionUID = 6808255744602970705L;

    public Body body;

    public static class Body implements Serializable {


        private static final long serialVersionUID = 9210492032002205559L;
        /**
         * The list field is records, not orders as in AuCheckOrdersRes, although both hold a
         * nested class called Order.
         */
        public ArrayList<Order> records;
    }

    public static class Order implements Serializable {

        private static final long serialVersionUID = 3914195861749873806L;
        public String checkOutDate;
        public String applyAmount;
        public String checkOutStateDesc;
        public String stockName;
        public String checkOutTypeDesc;
        /**
         * createTime and orderNo are ints, while checkOutDate and the money fields are strings, so
         * the two kinds of time value must be read differently.
         */
        public int createTime;
        public String traderGains;
        public String checkOutProfitLoss;
        public String sellPrice;
        public String offerorProfitLoss;
        public String lossCop;
        public int orderNo;
        public String checkOutType;
        public String buyPrice;
    }

    /**
     * 黄金list
     *
     * @param callback
     * @param startId
     * @param limit
     * @param context
     */
    public static void getHCallOrders(Context context, int startId,
                                      int limit, Callback callback) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.tpoTransactionRecordsAll.getOperationType());
        // Unlike auCheckTradeRecords, no interfaceType is sent; only startId and limit follow the
        // operation type, each turned into a string.
        params.put("startId", String.valueOf(startId));
        params.put("limit", String.valueOf(limit));
        nrm.requestTyped(context.getString(R.string.service_platform),
                RequestInfo.tpoTransactionRecordsAll.getOperationType(), params,
                HcallOrdersRes.class, null);
    }

}
