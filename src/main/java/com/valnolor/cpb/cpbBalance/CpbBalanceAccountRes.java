/*
 * Sends the balance query and describes its reply. balanceSelect fills the shared post parameters
 * with the balance operation type, and NetworkRequestManager parses the response into this class.
 * The caller's callback receives the parsed object, whose body holds the available balance as a
 * string.
 */
package com.valnolor.cpb.cpbBalance;

import android.content.Context;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * 余额查询
 */
public class CpbBalanceAccountRes extends BaseRes implements Serializable {
    private static final long serialVersionUID = 3174420675319082617L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = -6504377210858742185L;

        /** 可用余额 */
        public String availableBalance;
    }

    /**
     * 查询余额账户的可用余额，结果以 CpbBalanceAccountRes 回到 callback
     */
    public static void balanceSelect(Context context, NetworkRequestManager.Callback callback) {
        NetworkRequestManager requestManager = new NetworkRequestManager(callback);
        HashMap<String, String> postParams = App.instance().postParams();
        // The same operation type is passed again as the request key; callbacks such as
        // netFinishOk compare it to tell replies apart.
        postParams.put("operationType", RequestInfo.BALANCE.getOperationType());
        requestManager.requestTyped(context.getResources().getString(R.string.service_platform),
                RequestInfo.BALANCE.getOperationType(), postParams, CpbBalanceAccountRes.class, null);
    }
}
