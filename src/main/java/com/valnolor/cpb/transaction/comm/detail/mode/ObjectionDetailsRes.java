/*
 * Response model and sender for viewing an existing price objection. dissentView posts the order
 * number, order type, side and interface type under the DISSENT_VIEW operation type to the service
 * platform. The reply is parsed into this class, whose Body holds the objection's price, reason,
 * reply and expiry times, comment and order identifiers.
 */
package com.valnolor.cpb.transaction.comm.detail.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

public class ObjectionDetailsRes extends BaseRes {

    private static final long serialVersionUID = 415800686821788638L;

    public Body body;

    /**
     * Declared as a non-static inner class, unlike AddObjectionRes.Body, so each instance belongs
     * to an enclosing ObjectionDetailsRes.
     */
    public class Body implements Serializable {

        private static final long serialVersionUID = 1960264728788840514L;

        public String orderId;

        public String price;

        public String reason;

        public String replyTime;

        public String expireTime;

        public String type;

        public String comment;

        public String orderNo;
    }

    public static void dissentView(NetworkRequestManager.Callback callback, String orderNo,
            String orderType, String type, String interfaceType) {
        NetworkRequestManager remote = new NetworkRequestManager(callback);
        HashMap<String, String> params = App.instance().postParams();
        params.put("operationType", RequestInfo.DISSENT_VIEW.getOperationType());
        params.put("orderNo", orderNo);
        params.put("orderType", orderType);
        params.put("type", type);
        params.put("interfaceType", interfaceType);
        // The tag is always empty, so callers must tell replies apart by operationType.
        remote.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.DISSENT_VIEW.getOperationType(), params,
                ObjectionDetailsRes.class, "");
    }

}
