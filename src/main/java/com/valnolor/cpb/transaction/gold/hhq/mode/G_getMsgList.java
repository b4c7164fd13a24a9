/*
 * Response model and request helper for the message list. g_getMsgList requests the messages, and
 * Body carries them as PushMsg items, each with an int id and its text. The interface type comes
 * from the product type stored in UserPrefs.
 */
package com.valnolor.cpb.transaction.gold.hhq.mode;

import android.content.Context;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

/**
 *
 * 消息列表
 *
 */
public class G_getMsgList extends BaseRes {
    private static final long serialVersionUID = -5845148751414372487L;

    public Body body;

    public static class PushMsg implements Serializable {
        private static final long serialVersionUID = -2790783378735886177L;
        /** 消息id */
        public int msgId;
        /**
         * 消息内容
         */
        public String msg;

    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 3678762362830556922L;
        /** 消息列表 */
        public ArrayList<PushMsg> msgs;
    }

    public static void g_getMsgList(Context context,NetworkRequestManager.Callback cd) {
        NetworkRequestManager nrm = new NetworkRequestManager(cd);
        // The operation type is fixed to G_GET_MSG_LIST here rather than passed in as the other
        // helpers do, and the same value is used both as a parameter and for the request call.
        String oprationTyp = RequestInfo.G_GET_MSG_LIST.getOperationType();
        HashMap<String, String> parms = App.instance().postParams();
        parms.put("operationType", oprationTyp);
        /** 开始编号 */
        parms.put("startId", "0");
        /** 总数 */
        parms.put("limit", "3");

        String interface_type = UserPrefs.getInstance(context).getProductType();
        parms.put("interfaceType",interface_type);

        nrm.requestTyped(context.getString(R.string.service_platform), oprationTyp, parms,
                G_getMsgList.class, null);

    }
}
