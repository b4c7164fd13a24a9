/*
 * Sends a confirmation for a risk notice and models the reply, whose body holds a single result
 * string. confRisk copies the app's common post parameters and adds the confirm operation type and
 * riskId. It then issues a typed request to the service platform, naming ConfRiskRes.class as the
 * response type.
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

public class ConfRiskRes extends BaseRes {

    private static final long serialVersionUID = -4855073339620703824L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 9195828434449550784L;

        public String result;

    }

    public static void confRisk(String riskId, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_CONF_RISK.getOperationType());
        // StockProjectAndRiskRes.Body carries a riskId field of the same name, which is the value
        // this parameter matches.
        params.put("riskId", riskId);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_CONF_RISK.getOperationType(), params,
                ConfRiskRes.class, tag);
    }

}
