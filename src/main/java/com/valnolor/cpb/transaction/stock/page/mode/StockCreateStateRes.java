/*
 * Queries the state of an order by its order number and models the reply, whose body holds
 * createProcess, createState and orderState as strings. stockCreateState adds the orderNo to the
 * app's common post parameters and sends a typed request under the create-state operation type,
 * naming StockCreateStateRes.class as the response type.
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

public class StockCreateStateRes extends BaseRes {

    private static final long serialVersionUID = -8891352814313662117L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = -8818026352585732909L;

        public String createProcess;

        public String createState;
        
        public String orderState;

    }

    /**
     * The orderNo is sent as given; it shares its name with StockCreateRes.Body.orderNo.
     */
    public static void stockCreateState(String orderNo, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_CREATE_STATE.getOperationType());
        params.put("orderNo", orderNo);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_CREATE_STATE.getOperationType(), params,
                StockCreateStateRes.class, tag);
    }

}
