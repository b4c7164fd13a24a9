/*
 * Sends an identity card number for checking and holds the yes/no answer together with any error
 * code and message.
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

public class ValidateIdentityCard extends BaseRes {

    private static final long serialVersionUID = -8044754633454911863L;
    public Body body;

    /**
     * The card number goes in unchanged as identityCard; no flowId is sent, unlike ValidateMobile
     * and ValidatePayPwd.
     */
    public static void validateIdentityCard(String identityCard,
                                            Callback callback, String tag) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.VALIDATE_IDENTIFY_CARD.getOperationType());
        map.put("identityCard", identityCard);
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.VALIDATE_IDENTIFY_CARD.getOperationType(), map,
                ValidateIdentityCard.class, tag);
    }

    /**
     * The error fields sit directly in Body here, not in a nested CheckResult as in
     * ValidateMobile. Read them as body.errorCode, not body.checkResult.errorCode.
     */
    public class Body implements Serializable {
        private static final long serialVersionUID = 1714891275046924285L;
        public String yesNo;
        public String errorCode;
        public String errorMsg;
    }
}
