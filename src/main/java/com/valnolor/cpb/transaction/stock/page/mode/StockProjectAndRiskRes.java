/*
 * Requests the fund plans and any risk notice for one stock and models the nested reply. The body
 * holds a list of plans plus riskMsg, riskType and riskId. Each plan has a stockFund and a list of
 * rules, and each rule gives a fee, a ruleType and a zsFund. stockProjectAndRisk sends only
 * stockCode with the app's common post parameters, naming StockProjectAndRiskRes.class.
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

public class StockProjectAndRiskRes extends BaseRes {

    private static final long serialVersionUID = -2850110108585299356L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = -3281238129037739722L;

        public ArrayList<ProjectStruct> records;

        /**
         * riskId shares its name with the parameter ConfRiskRes.confRisk sends.
         */
        public String riskMsg;

        public String riskType;

        public String riskId;

    }

    public static class ProjectStruct implements Serializable {

        private static final long serialVersionUID = -7964659558160254008L;

        /**
         * Two levels of lists: a reader picks a plan by stockFund, then a rule within it. The
         * chosen ruleType and stockFund match the parameters of StockCreateRes.stockCreate.
         */
        public ArrayList<RuleStruct> rules;

        public String stockFund;

    }

    public static class RuleStruct implements Serializable {

        private static final long serialVersionUID = -7574441017834009199L;

        public String fee;

        public String ruleType;
        
        public String zsFund;

    }

    /**
     * stockCode is sent as given, with no check for null or empty.
     */
    public static void stockProjectAndRisk(String stockCode, Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_GET_RISK.getOperationType());
        params.put("stockCode", stockCode);
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_GET_RISK.getOperationType(), params,
                StockProjectAndRiskRes.class, tag);
    }

}
