/*
 * Sends the app safety check and holds the errorCode and errorMsg result that LoginActivity
 * inspects.
 */
package com.valnolor.cpb.user.login.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class SafeCheckRes extends BaseRes implements Serializable {

    private static final long serialVersionUID = -8473268502454702226L;
    public Body body;

    /**
     * appSafeCode is the string LoginActivity.checkAppSafe builds. The tag travels with the
     * request, so LoginActivity acts only on checks started with a null or empty tag.
     */
    public static void getsafeCheck(Callback callback, String appSafeCode, String tag) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.SAFE_CHECK.getOperationType());
        map.put("appSafeCode", appSafeCode);
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.SAFE_CHECK.getOperationType(), map, SafeCheckRes.class, tag);
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = -687375985103209769L;
        /**
         * May be null, and LoginActivity then shows no dialog. There, errorCode "1" counts as a
         * pass and any other value as a failed check.
         */
        public CheckResult checkResult;

    }

    public static class CheckResult implements Serializable {
        private static final long serialVersionUID = -6551970431216603438L;
        public String errorCode;
        public String errorMsg;
    }
}
