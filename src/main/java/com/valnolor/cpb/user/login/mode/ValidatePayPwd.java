/*
 * Checks a pay password within a flow, sending it transformed with a salt, and holds the account
 * data and check result returned.
 */
package com.valnolor.cpb.user.login.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class ValidatePayPwd extends BaseRes {
    private static final long serialVersionUID = -5067660606582227357L;
    public Body body;

    /**
     * password is replaced by PasswordEncrypt.checkPasswordEncrypt(password, salt) before it is
     * put in the map, the same step LoginRes.mobileLogin takes. The plain password itself is never
     * placed in the request.
     */
    public static void validate(String flowId,
                                String password, String salt, Callback callback, String tag) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.VALIDATE_PAY_PWD.getOperationType());
        map.put("flowId", flowId);
        password = PasswordEncrypt.checkPasswordEncrypt(password,
                salt);
        map.put("payPwd", password);
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.VALIDATE_PAY_PWD.getOperationType(), map,
                ValidatePayPwd.class, tag);
    }

    public class Body implements Serializable {
        private static final long serialVersionUID = -7480197957251424141L;
        public String wbId;
        public String headImgURL;
        public String memberId;
        public String mobile;
        public String realName;
        public String bindUid;
        /**
         * Nested CheckResult holds errorCode and errorMsg, as in LoginRes.
         */
        public CheckResult checkResult;

        public class CheckResult {
            public String errorCode;
            public String errorMsg;
        }
    }
}
