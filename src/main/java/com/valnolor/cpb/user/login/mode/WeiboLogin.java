/*
 * Logs in with a Weibo uid and token and declares the reply: a member ID, an active flag, and
 * nested records telling whether a mobile number and an identity card are bound. weiboLogin adds
 * the operation type, uid and token to the App's post parameters and asks a NetworkRequestManager
 * for a WeiboLogin-typed result, delivered to the callback under the tag.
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

/**
 * 微博登录
 *
 */
public class WeiboLogin extends BaseRes {
	private static final long serialVersionUID = 8859442183960990328L;

	public Body body;
	/**
	 * Each nested bind-info record pairs a string yesNo flag with the bound values, also strings.
	 */
	public class Body implements Serializable{
		private static final long serialVersionUID = -6771169632965118618L;
		public String memberId;
		public String active;
		public class MobileBindInfo{
			public String yesNo;
			public String mobile;
		}
		public MobileBindInfo mobileBindInfo;
		public class IdentityCardBindInfo{
			public String yesNo;
			public String identifyCard;
			public String realName;
		}
		public IdentityCardBindInfo identityCardBindInfo;
	}


	public static void weiboLogin(String uid,String token,
			Callback callback,String tag) {
		NetworkRequestManager requestManager = new NetworkRequestManager(callback);
		HashMap<String, String> postParams = App.instance().postParams();
		postParams.put("operationType", RequestInfo.WEIBO_LOGIN.getOperationType());
		 
		postParams.put("uid", uid);
		postParams.put("token", token);

		requestManager.requestTyped(App.instance().getString(R.string.service_platform),
				RequestInfo.WEIBO_LOGIN.getOperationType(), postParams, WeiboLogin.class, tag);
	}

}
