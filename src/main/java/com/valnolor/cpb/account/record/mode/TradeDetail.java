/*
 * Serves two requests that share one response model. getTradeList fetches a page of transactions
 * keyed by a txId and a row count, and getTradeDetail fetches one transaction by txId; both name
 * TradeDetail as the response type. The reply's body.items list holds one Items per transaction,
 * with payer, payee, amount and balance fields as strings.
 */
package com.valnolor.cpb.account.record.mode;

import android.content.Context;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class TradeDetail extends BaseRes {
    private static final long serialVersionUID = -7487089612048547628L;
    public Body body;

    /**
     * Body and Items both extend BaseRes, so each carries whatever BaseRes declares alongside its
     * own fields.
     */
    public static class Body extends BaseRes {

        private static final long serialVersionUID = -3470695288739361453L;
        public ArrayList<Items> items;
    }

    public static class Items extends BaseRes {
        private static final long serialVersionUID = 7427970766501570477L;
        /**
         * All amounts, including totalBalance, frozenAmount and availableAmount, are strings, and
         * so is txId, which matches the String type of the lastTxId and txId parameters.
         */
        public String totalBalance;
        public String payeeMemberId;
        public String payerMemberId;
        public String succeededTime;
        public String orderType;
        public String payeeName;
        public String tradeOrderAmount;
        public String orderNo;
        public String frozenAmount;
        public String payerName;
        public String txId;
        public String businessId;
        public String availableAmount;
        public String currentStatus;
    }

    /*
   * 交易明细列表
   */
    public static void getTradeList(Context context, String lastTxId,
                                    int limit, Callback callback) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> params = App.instance().postParams();
        params.put("operationType", RequestInfo.TRADE_LIST.getOperationType());
        // The lastTxId argument is sent under the key txId, and limit under rowCnt, not under
        // startId and limit as in the other list calls.
        params.put("txId", lastTxId);
        params.put("rowCnt", String.valueOf(limit));
        nrm.requestTyped(context.getString(R.string.service_platform),
                RequestInfo.TRADE_LIST.getOperationType(), params,
                TradeDetail.class, null);
    }

    /**
     * 交易详情
     *
     * @param context
     * @param txId
     * @param callback
     */
    public static void getTradeDetail(Context context, String txId,
                                      Callback callback) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.TRADE_DETAIL.getOperationType());
        // Only txId is added, under the same key getTradeList uses for its paging value, and the
        // reply type is again TradeDetail.
        params.put("txId", txId);
        nrm.requestTyped(context.getString(R.string.service_platform),
                RequestInfo.TRADE_DETAIL.getOperationType(), params,
                TradeDetail.class, null);
    }


}
