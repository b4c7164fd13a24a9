/*
 * Submits a request to create a stock order and declares a body holding the returned order number.
 * stockCreate adds stockCode, ruleType, stockFund and stockAmount to the app's common post
 * parameters and issues a typed request under the create operation type. It passes null where the
 * other requests here name their response class. StockCreateStateRes.stockCreateState and
 * StockOrderDetailRes.stockOrderDetail both take an orderNo parameter.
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

public class StockCreateRes extends BaseRes {

    private static final long serialVersionUID = 5228055754918127507L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = -4133418086371719608L;

        public String orderNo;

    }

    /**
     * All four order values are strings sent as given. ruleType and stockFund match field names in
     * StockProjectAndRiskRes.RuleStruct and ProjectStruct.
     */
    public static void stockCreate(String stockCode, String ruleType, String stockFund, String stockAmount, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TIO_CREATE.getOperationType());
        params.put("stockCode", stockCode);
        params.put("ruleType", ruleType);
        params.put("stockFund", stockFund);
        params.put("stockAmount", stockAmount);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TIO_CREATE.getOperationType(), params,
                null, tag);
    }

}
