/*
 * Reads and sets the nickname tied to a weibo uid; both replies land in this class's body.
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

public class NickNameRes extends BaseRes implements Serializable {

	private static final long serialVersionUID = -3626624086703805427L;

	/**
	 * Sends the uid as weiboUid under GET_NICK_NAME; the stored name comes back in body.nickname.
	 */
	public static void getNickname(String weiboUid, Callback callback,
			String tag) {
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> map = App.instance().postParams();
		map.put("operationType", RequestInfo.GET_NICK_NAME.getOperationType());
		map.put("weiboUid", weiboUid);
		nrm.requestTyped(App.instance().getString(R.string.service_platform),
				RequestInfo.GET_NICK_NAME.getOperationType(), map, NickNameRes.class, tag);
	}

	/**
	 * Sends the new nickname together with the uid under SET_NICK_NAME. The reply is read into the
	 * same class as the get call, so body.nickname is read the same way.
	 */
	public static void setNickname(String nickname, String weiboUid,
			Callback callback, String tag) {
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> map = App.instance().postParams();
		map.put("operationType", RequestInfo.SET_NICK_NAME.getOperationType());
		map.put("nickname", nickname);
		map.put("weiboUid", weiboUid);
		nrm.requestTyped(App.instance().getString(R.string.service_platform),
				RequestInfo.SET_NICK_NAME.getOperationType(), map, NickNameRes.class, tag);
	}

	public Body body;
	public class Body implements Serializable {
		private static final long serialVersionUID = 7954216471293803958L;

		public String nickname;

	}

}
