/*
 * Sends a mobile-number login with the pay password transformed by PasswordEncrypt and the salt,
 * and describes the account data, check result and ID-card binding the reply can carry.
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

public class LoginRes extends BaseRes {
    private static final long serialVersionUID = 3073944242006997438L;
    public Body body;

    /**
     * pyPwd is overwritten with PasswordEncrypt.checkPasswordEncrypt(pyPwd, salt) before it enters
     * the map, so only that result is sent as payPwd. This is the check variant, as in
     * ValidatePayPwd, while SetPayPwd uses setPasswordEncrypt.
     */
    public static void mobileLogin(String tel, String pyPwd,
                                   String salt, Callback listener, String tag) {
        NetworkRequestManager nrm = new NetworkRequestManager(listener);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.MOBILE_LOGIN.getOperationType());
        pyPwd = PasswordEncrypt.checkPasswordEncrypt(pyPwd,
                salt);
        map.put("payPwd", pyPwd);
        map.put("mobile", tel);
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.MOBILE_LOGIN.getOperationType(), map, LoginRes.class, tag);
    }

    public class Body implements Serializable {
        private static final long serialVersionUID = 8511126687870798292L;
        public String wbId;
        public String headImgURL;
        public String memberId;
        public String mobile;
        public String bindUid;
        /**
         * Holds errorCode and errorMsg, in the same pair shape that LoginActivity reads from
         * SafeCheckRes.
         */
        public CheckResult checkResult;
        public IdentityCardBindInfo identityCardBindInfo;

        public class IdentityCardBindInfo {
            public String pic;
            public String nickname;
            public String sina_weibo_uid;
            public String identifyCard;
            public String realName;
            public String yesNo;
        }

        public class CheckResult {
            public String errorCode;
            public String errorMsg;
        }
    }
}
