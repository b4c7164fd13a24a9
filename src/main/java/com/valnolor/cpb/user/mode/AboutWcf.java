/*
 * Holds two requests that share one response type: getAboutWcf fetches version status, the newest
 * version, a help-center URL and a support phone number, and getLogout sends the logout operation.
 * Both put only their operation type into the App's post parameters, send to the service platform
 * address with an empty tag, and ask for an AboutWcf-typed result, so a logout reply is parsed
 * into the same Body shape.
 */
package com.valnolor.cpb.user.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

/**
 * 关于信息 / 退出登录
 *
 */
public class AboutWcf extends BaseRes {

	private static final long serialVersionUID = 415800686821788638L;
	public Body body;
public class Body implements Serializable{

	private static final long serialVersionUID = 1960264728788840514L;
		public String isNewestVersion;
		public String newestVersion;
		public String helpCenterURL;
		public String supportTel;
	}

public static void getAboutWcf(Callback callback) {
	
	NetworkRequestManager requestManager = new NetworkRequestManager(callback);
	HashMap<String, String> postParams = App.instance().postParams();
	postParams.put("operationType", RequestInfo.ABOUT_WCF.getOperationType());
	requestManager.requestTyped(App.instance().getString(
			R.string.service_platform), RequestInfo.ABOUT_WCF.getOperationType(), postParams, AboutWcf.class, "");
	
	
}

/**
 * Uses the same empty tag as getAboutWcf, so the two replies are told apart only by the callback
 * passed to each call.
 */
public static void getLogout(Callback callback) {
	
	NetworkRequestManager requestManager = new NetworkRequestManager(callback);
	HashMap<String, String> postParams = App.instance().postParams();
	postParams.put("operationType", RequestInfo.LOG_OUT.getOperationType());
	requestManager.requestTyped(App.instance().getString(
			R.string.service_platform), RequestInfo.LOG_OUT.getOperationType(), postParams, AboutWcf.class, "");
	
	
}

}
