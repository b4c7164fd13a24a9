/*
 * Sends the log-out request and describes a reply body holding a uid, nickname and picture.
 */
package com.valnolor.cpb.user.login.mode;

import android.content.Context;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class GetCPBLoginRes extends BaseRes {

	private static final long serialVersionUID = -4632996129929146638L;

	public Body body;

    /**
     * Sends only the shared post parameters and the operation type. The address comes from the
     * given context, and the tag is null, so no tag comes back with the reply for routing.
     */
    public  static void getLogOut(Context context,Callback callback) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> map = App.instance().postParams();
        map.put("operationType", RequestInfo.LOG_OUT.getOperationType());
        nrm.requestTyped(context.getString(R.string
                        .service_platform),
                RequestInfo.LOG_OUT.getOperationType(), map,
                GetCPBLoginRes.class,null);
    }

	/**
	 * Fields of the reply body, left null when the reply omits them.
	 */
	public static class Body implements Serializable {
		private static final long serialVersionUID = 3649304078438917834L;
		public String sina_weibo_uid;
		public String nickname;
		public String pic;

	}

}
