/*
 * Response model for the earnings-account query, plus a static helper that sends that query. The
 * helper starts from the app's shared post parameters, adds the ACCOUNTINFO operation type and
 * asks the request manager to parse the reply as AccountInfoRes for the callback.
 */
package com.valnolor.cpb.cpbEarnings;

import android.content.Context;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

public class AccountInfoRes extends BaseRes implements Serializable{
    private static final long serialVersionUID = -243629994239044640L;

    public Body body;

    public static class Body implements Serializable{
        /**
         * “收益账户”中的“冻结中”余额
         */
        public String freezeAmount;
        /**
         * “收益账户”中的“余额”
         */
        public String profitAmount;
        /**
         * “收益账户”中可以提取的余额
         */
        public String withdrawAmount;
    }

    public static void accountInfo(Context context,
                            NetworkRequestManager.Callback callback) {
        // The operation type is both put in the post body and passed as the request's operation
        // name; CpbEarnings.netFinishOk compares that name with ACCOUNTINFO to recognise this
        // reply.
        NetworkRequestManager requestManager = new NetworkRequestManager(
                callback);
        HashMap<String, String> postParams = App.instance().postParams();
        postParams.put("operationType",
                RequestInfo.ACCOUNTINFO.getOperationType());
        requestManager.requestTyped(context.getResources().getString(
                R.string.service_platform),
                RequestInfo.ACCOUNTINFO.getOperationType(), postParams,
                AccountInfoRes.class,null);
    }
}
