/*
 * Response model and request helper for confirming a risk warning. gConfRisk sends the riskId, and
 * RuleAffirmActivity reads Body.resultCode, treating "Y" in either case as confirmed.
 */
package com.valnolor.cpb.transaction.gold.hhq.mode;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

/**
 * 现货交易 确认风险警示
 *
 */
public class G_confRisk extends BaseRes {

    private static final long serialVersionUID = 2518414210720551529L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = -9018854565050243027L;
        /**
         * 确定风险警示结果，"Y"为成功
         */
        public String resultCode;
    }

    public static void gConfRisk(Context context, String riskId, NetworkRequestManager.Callback cd, String operationType) {
        NetworkRequestManager nrm = new NetworkRequestManager(cd);
        HashMap<String, String> parms = App.instance().postParams();
        parms.put("operationType", operationType);
        parms.put("riskId", riskId);
        // 接口类型
        String interface_type = UserPrefs.getInstance(context).getProductType();
        parms.put("interfaceType", interface_type);
        nrm.requestTyped(context.getString(R.string.service_platform), operationType, parms,
                G_confRisk.class, null);
    }
}
