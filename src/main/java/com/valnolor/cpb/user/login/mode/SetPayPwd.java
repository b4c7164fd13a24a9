/*
 * Sets the pay password for a flow, sending it transformed with a salt, and describes the account
 * fields returned.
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

public class SetPayPwd extends BaseRes {
    private static final long serialVersionUID = -3523570325569783666L;
    public Body body;

    /**
     * password is replaced by PasswordEncrypt.setPasswordEncrypt(password, salt) before use, so
     * only that result is put in the map. This is the set variant, while LoginRes and
     * ValidatePayPwd use checkPasswordEncrypt.
     */
    public static void setPayPwd(String flowId, String password,
                                 String salt, Callback callback, String tag) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.SET_PAY_PWD.getOperationType());
        map.put("flowId", flowId);
        password = PasswordEncrypt.setPasswordEncrypt(password,
                salt);
        map.put("payPwd", password);
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.SET_PAY_PWD.getOperationType(), map, SetPayPwd.class, tag);
    }

    /**
     * Carries realName but no checkResult, unlike the ValidatePayPwd reply.
     */
    public class Body implements Serializable {
        private static final long serialVersionUID = 3264476708250780080L;
        public String wbId;
        public String headImgURL;
        public String memberId;
        public String mobile;
        public String bindUid;
        public String realName;
    }
}
