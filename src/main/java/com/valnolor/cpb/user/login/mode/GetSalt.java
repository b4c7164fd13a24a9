/*
 * Requests a salt from the server and holds it in body.salt.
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

public class GetSalt extends BaseRes {
    private static final long serialVersionUID = -8249376766166715103L;
    public Body body;

    /**
     * Sends only the shared post parameters and the operation type. LoginRes, SetPayPwd and
     * ValidatePayPwd each take a salt argument that is applied to the password before sending.
     */
    public static void getSalt(Callback callback, String tag) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.GET_SALT.getOperationType());
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.GET_SALT.getOperationType(), map, GetSalt.class, tag);
    }

    /**
     * @Description: getSalt的返回数据
     */
    public class Body implements Serializable {
        private static final long serialVersionUID = -5892837794168292214L;
        /**
         * Null until a reply fills it; unlike GetSaltRes, there is no empty-string fallback. Body
         * is a non-static inner class, so an instance needs an enclosing GetSalt.
         */
        public String salt;
    }
}
