/*
 * Sends an SMS verification code to the service platform for checking within a flow, and declares
 * the typed reply. validate adds the operation type, flow ID and code to the map from
 * App.instance().postParams(), then hands it to a new NetworkRequestManager that reports to the
 * caller's callback under the tag.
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
 * 校验短信验证码
 *
 */
public class ValidateSmsCode extends BaseRes {
	private static final long serialVersionUID = -3285672354609891914L;

	public Body body;
	/**
	 * Non-static inner class, so each instance belongs to an enclosing ValidateSmsCode; both
	 * result fields are plain strings with no parsing here.
	 */
	public class Body implements Serializable{
		private static final long serialVersionUID = 1807839462843096983L;
		public String correct;
		public String identityCardBinded;
	}
	/**
	 * 
	 * @param flowId 流程 ID
	 * @param smsCode 短信校验码
	 * @param callback 请求回调
	 * @param tag 请求标记
	 */
	public static void validate(String flowId,String smsCode,Callback callback,String tag) {
		NetworkRequestManager requestManager = new NetworkRequestManager(callback);
		HashMap<String, String> postParams = App.instance().postParams();
		// The same VALIDATE_SMS_CODE operation type is passed again as requestTyped's second
		// argument, so the two must stay in step.
		postParams.put("operationType", RequestInfo.VALIDATE_SMS_CODE.getOperationType());
		postParams.put("flowId", flowId);
		postParams.put("smsCode", smsCode);
		requestManager.requestTyped(App.instance().getString(R.string.service_platform),
				RequestInfo.VALIDATE_SMS_CODE.getOperationType(), postParams, ValidateSmsCode.class, tag);
	}

}
