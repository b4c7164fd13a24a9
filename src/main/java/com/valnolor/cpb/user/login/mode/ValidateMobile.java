/*
 * Checks a mobile number within a flow and holds the yes/no answer and a check result.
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

public class ValidateMobile extends BaseRes {

    private static final long serialVersionUID = 35163258408907794L;
    public Body body;

    /**
     * Both values are sent unchanged; the reply is read as ValidateMobile, and the tag is passed
     * through for routing.
     */
    public static void validateMobile(String flowId, String mobile,
                                      Callback callback, String tag) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.VALIDATE_MOBILE.getOperationType());
        map.put("flowId", flowId);
        map.put("mobile", mobile);
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.VALIDATE_MOBILE.getOperationType(), map, ValidateMobile.class,
                tag);
    }

    public class Body implements Serializable {
        private static final long serialVersionUID = 457546627414699206L;
        public String yesNo;
        /**
         * CheckResult is an inner class of Body, so its code is read as
         * body.checkResult.errorCode.
         */
        public CheckResult checkResult;

        public class CheckResult {
            public String errorCode;
            public String errorMsg;
        }
    }
}
