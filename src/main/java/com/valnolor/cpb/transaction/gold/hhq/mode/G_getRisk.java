/*
 * Response model and request helper for the risk warning. g_getRisk fetches it, and Body carries
 * the warning id and text, a status code, error text, an expiry timestamp as a string, the stock
 * identity, and a list of Rule entries with string id, earnest, zsFund and fee.
 */
package com.valnolor.cpb.transaction.gold.hhq.mode;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * 现货交易 风险警示
 *
 */
public class G_getRisk extends BaseRes {

    private static final long serialVersionUID = 2518414210720551529L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = -9018854565050243027L;
        /** 风险警示id */
        public String riskId;
        /** 风险警示提示语 */
        public String riskMsg;
        /** 风险状态 */
        public int riskType;
        /** 具体错误信息 */
        public String error;
        /** 定价到期时间戳 */
        public String expireTime;

        public static class Rule implements Serializable {
            private static final long serialVersionUID = 4032457218987524686L;
            public String ruleId;
            public String earnest;
            public String zsFund;
            public String fee;
        }

        public String stockCode;
        /** 交易所 */
        public String stockExchange;
        public String stockName;
        public ArrayList<Rule> rules;
    }

    /**
     * Only the operation type and the caller's interfaceType are added to the shared parameters
     * before the typed request is sent.
     */
    public static void g_getRisk(Context context, String interfaceType, NetworkRequestManager.Callback cd,
            String operationType) {
        NetworkRequestManager nrm = new NetworkRequestManager(cd);
        HashMap<String, String> parms = App.instance().postParams();
        parms.put("operationType", operationType);
        // 接口类型
        parms.put("interfaceType", interfaceType);

        nrm.requestTyped(context.getString(R.string.service_platform), operationType, parms,
                G_getRisk.class, null);
    }
}
