/*
 * Sends the bind request for a uid and holds the reply's id, head image URL and check result.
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

public class BindWeiBoRes extends BaseRes implements Serializable {
    private static final long serialVersionUID = -4055787174075882608L;

    /**
     * Starts from App's shared post parameters, adds the operation type and uid, and posts to the
     * service_platform address with BindWeiBoRes as the reply type. The tag is passed through
     * unchanged, so the caller can route the reply by it.
     */
    public static void bindWeiBo(Callback callback,String uid, String tag) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.BINDWEIBO.getOperationType());
        map.put("uid", uid);
        nrm.requestTyped(App.instance().getString(R.string
                        .service_platform),
                RequestInfo.BINDWEIBO.getOperationType(), map,
                BindWeiBoRes.class, tag);
    }

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 4512154887349022815L;
        public String wbId;
        public String headImgURL;
        public CheckResult checkResult;
    }

    /**
     * errorCode and errorMsg carry the server's check outcome, in the same shape as
     * SafeCheckRes.CheckResult.
     */
    public static class CheckResult implements Serializable {
        private static final long serialVersionUID = -892184015580103898L;
        public String errorCode;
        public String errorMsg;
    }
}
