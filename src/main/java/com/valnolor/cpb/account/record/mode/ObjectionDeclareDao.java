/*
 * Fetches one page of dissent records and models the reply. dissentList sends a starting id, page
 * size and interface type and names ObjectionDeclareDao as the response type, whose body.dissents
 * list holds one Dissents per record.
 */
package com.valnolor.cpb.account.record.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class ObjectionDeclareDao extends BaseRes {
    private static final long serialVersionUID = 415800686821788638L;
    public Body body;

    public class Body implements Serializable {
        private static final long serialVersionUID = 1960264728788840514L;
        public ArrayList<Dissents> dissents;

    }

    /**
     * Each entry keeps every field as a String, orderNo and orderId included.
     */
    public static class Dissents implements Serializable {
        private static final long serialVersionUID = 5067339174056406457L;
        public String orderNo;
        public String orderType;
        public String type;
        public String status;
        public String orderId;
    }

    /**
     * 我要申诉
     *
     * @param callback      监听回调
     * @param startId       页面标示
     * @param limit         页面数量
     * @param interfaceType 标示查询天月
     */
    public static void dissentList(Callback callback, String startId,
                                   String limit, String interfaceType) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> params = App.instance().postParams();
        params.put("operationType", RequestInfo.DISSENT_LIST.getOperationType());
        // startId and limit arrive as strings and are put in unchanged, unlike the int paging
        // arguments of the other list calls.
        params.put("startId", startId);
        params.put("limit", limit);
        params.put("interfaceType", interfaceType);
        // With no Context argument, the platform string comes from App.instance(), and an empty
        // string rather than null is the last argument.
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.DISSENT_LIST.getOperationType(), params,
                ObjectionDeclareDao.class, "");
    }
}
