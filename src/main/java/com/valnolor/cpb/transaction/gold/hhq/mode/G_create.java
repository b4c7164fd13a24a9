/*
 * Response model and request helper for placing a new order. gCreate sends the rule type, stock
 * code, buy type and quantity, and the reply's Body lists order numbers as ints. The nested order
 * class holds a single string orderNo and is not the element type of Body.orders.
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
 * 现货交易 申请新单
 *
 */
public class G_create extends BaseRes {

    private static final long serialVersionUID = -8356526273484101873L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 4525741763073347381L;
        /**
         * 单号列表
         */
        public int[] orders;
    }

    public static class order implements Serializable {
        private static final long serialVersionUID = 653075857351145951L;
        /** 订单编号 */
        public String orderNo;
    }

    /**
     * 申请新单（购买）
     */
    public static void gCreate(Context c, String ruleType, String stockCode, int buyType,
            int applyNumber, NetworkRequestManager.Callback cd, String operationType) {
        NetworkRequestManager nrm = new NetworkRequestManager(cd);
        HashMap<String, String> parms = App.instance().postParams();
        parms.put("operationType", operationType);
        // 规则编号
        parms.put("ruleType", ruleType);
        // 品种代码
        parms.put("stockCode", stockCode);
        // Both ints are sent as decimal strings; for example, applyNumber 3 becomes "3".
        parms.put("buyType", buyType + "");
        parms.put("applyNumber", applyNumber + "");

        // interfaceType is read from the product type stored in UserPrefs rather than taken as a
        // parameter.
        String interface_type = UserPrefs.getInstance(c).getProductType();
        parms.put("interfaceType",interface_type);

        nrm.requestTyped(c.getString(R.string.service_platform), operationType, parms,
                G_create.class, null);

    }
}
