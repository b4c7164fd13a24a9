/*
 * Fetches stock messages and models the reply as a list of entries, each holding message text and
 * a message id. stockMsg takes no query input of its own. It builds the parameters from the app's
 * common post parameters plus the get-message operation type and a fixed paging pair, then sends a
 * typed request naming StockMsgRes.class.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class StockMsgRes extends BaseRes {

    private static final long serialVersionUID = 2131560791770147614L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = -7751278958972328573L;

        public ArrayList<Msg> msgs;

    }

    public static class Msg implements Serializable {

        private static final long serialVersionUID = 5933885216911974118L;

        public String msg;

        public String msgId;

    }

    public static void stockMsg(Callback callback, String tag) {
        final NetworkRequestManager netManager = new NetworkRequestManager(
                callback);
        final HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.S_TPO_GET_MSG.getOperationType());
        // The start id and limit are fixed at "0" and "3", so every call asks for the same first
        // page. Callers cannot page further through this method.
        params.put("startId", "0");
        params.put("limit", "3");
        netManager.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.S_TPO_GET_MSG.getOperationType(), params,
                StockMsgRes.class, tag);
    }

}
