/*
 * Response model and sender for adding a price objection. addObjection starts from the app's
 * shared post parameters, adds the operation type and the order fields, and posts them to the
 * service platform. The reply is parsed into this class, whose Body carries the result flag.
 */
package com.valnolor.cpb.transaction.comm.detail.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

public class AddObjectionRes extends BaseRes{

    private static final long serialVersionUID = 864092046899942691L;

    public Body body;

    /**
     * Posts a DISSENT_ADD request. interfaceType goes out as "interfaceType". The reply is parsed
     * as AddObjectionRes and handed to callback with tag.
     */
    public static void addObjection(String orderNo, String orderType,
            String type, String price, String reason, String interfaceType, NetworkRequestManager.Callback callback, String tag) {
        NetworkRequestManager remote = new NetworkRequestManager(callback);
        // The arguments are put into the map as given, so a null argument becomes a null value
        // under its key.
        HashMap<String, String> params = App.instance().postParams();
        params.put("operationType", RequestInfo.DISSENT_ADD.getOperationType());
        params.put("orderNo", orderNo);
        params.put("orderType", orderType);
        params.put("type", type);
        params.put("price", price);
        params.put("reason", reason);
        params.put("interfaceType", interfaceType);
        remote.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.DISSENT_ADD.getOperationType(), params,
                AddObjectionRes.class, tag);
    }

    public static class Body implements Serializable{
        private static final long serialVersionUID = -6465998035977127236L;

        /**
         * The caller treats "Y" in any case as success and any other value as failure.
         */
        public String result;
    }

}
