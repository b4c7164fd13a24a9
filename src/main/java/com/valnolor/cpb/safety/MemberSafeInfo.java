/*
 * Models the member security reply and sends the security requests that return it. Those requests
 * read the real-name, mobile and payment-password-skip settings, check an identity card, send and
 * check a reset SMS code, and reset the payment password. Every request method follows one
 * pattern. It wraps the caller's callback in a new NetworkRequestManager, starts from the shared
 * post parameters, adds the operation type and at most one argument, and sends the request typed
 * as MemberSafeInfo so the reply fills body. The tag goes through to requestTyped, so a caller
 * that shares one callback can tell replies apart.
 */
package com.valnolor.cpb.safety;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

public class MemberSafeInfo extends BaseRes {
	private static final long serialVersionUID = 1118856105804089432L;

	/**
	 * Filled from the reply. Which Body fields carry values depends on the operation that was
	 * sent.
	 */
	public Body body;
	
	public class Body implements Serializable {
		private static final long serialVersionUID = -4944459060918905680L;
		public String isRealName;
		public String mobile;
		public String skipPayPass;
		public String skipPayPassAmount;
		/**
		 * Nested result of a check, carrying an error code and an error message.
		 */
		public CheckResult checkResult;
	}
	
	public class CheckResult implements Serializable {
		private static final long serialVersionUID = -1595181991905526621L;
		public String errorCode;
		public String errorMsg;
	}

	/**
	 * 获取会员安全信息
	 * 
	 * @param callback
	 */
	public static void getMemberSafeInfo(NetworkRequestManager.Callback callback) {
		NetworkRequestManager manager = new NetworkRequestManager(callback);
		
		HashMap<String, String> params = App.instance().postParams();
		// The same operation type goes into the form parameters and is also the second argument of
		// requestTyped, so both places must name the same RequestInfo entry.
		params.put("operationType", RequestInfo.GET_MEMBER_SAFE_INFO.getOperationType());
		
		// Sent with an empty tag, so replies to this call carry no caller tag to tell them apart.
		manager.requestTyped(
				App.instance().getString(R.string.service_platform),
				RequestInfo.GET_MEMBER_SAFE_INFO.getOperationType(),
				params, MemberSafeInfo.class, "");
	}
	
	/**
	 * 验证身份证
	 * @param callback
	 * @param identityCard
	 * @param tag
	 */
	public static void setCheckIdentityCard(NetworkRequestManager.Callback callback,String identityCard,String tag) {
		NetworkRequestManager manager = new NetworkRequestManager(callback);

		HashMap<String, String> params = App.instance().postParams();
		params.put("operationType", RequestInfo.CHECK_IDENTITY_CARD.getOperationType());
		params.put("identityCard", identityCard);

		manager.requestTyped(
				App.instance().getString(R.string.service_platform),
				RequestInfo.CHECK_IDENTITY_CARD.getOperationType(),
				params, MemberSafeInfo.class, tag);
	}
	/**
	 * 修改支付密码验证短信验证码
	 * @param callback
	 * @param smsCode
	 * @param tag
	 */
	public static void setCheckRestPayPwdSmsCode(NetworkRequestManager.Callback callback,String smsCode,String tag) {
		NetworkRequestManager manager = new NetworkRequestManager(callback);

		HashMap<String, String> params = App.instance().postParams();
		params.put("operationType", RequestInfo.CHECK_REST_PAY_PWD_SMS_CODE.getOperationType());
		params.put("smsCode", smsCode);

		manager.requestTyped(
				App.instance().getString(R.string.service_platform),
				RequestInfo.CHECK_REST_PAY_PWD_SMS_CODE.getOperationType(),
				params, MemberSafeInfo.class, tag);
	}
	/**
	 * 重置支付密码
	 * @param callback
	 * @param cert
	 * @param payPwd
	 * @param tag
	 */
	public static void setRestPayPwd(NetworkRequestManager.Callback callback,String cert,String payPwd,String tag) {
		NetworkRequestManager manager = new NetworkRequestManager(callback);

		HashMap<String, String> params = App.instance().postParams();
		params.put("operationType", RequestInfo.REST_PAY_PWD.getOperationType());
		// The plain password is not put in the map. It is first passed with the caller's cert
		// through PasswordEncrypt, and only that result is sent.
		params.put("payPwd", PasswordEncrypt.setPasswordEncrypt(payPwd, cert));

		manager.requestTyped(
				App.instance().getString(R.string.service_platform),
				RequestInfo.REST_PAY_PWD.getOperationType(),
				params, MemberSafeInfo.class, tag);
	}
	/**
	 *  重置支付密码获取短信验证码
	 * @param callback
	 * @param mobile
	 * @param tag
	 */
	public static void setSendRestPayPwdSmsCode(NetworkRequestManager.Callback callback,String mobile,String tag) {
		NetworkRequestManager manager = new NetworkRequestManager(callback);

		HashMap<String, String> params = App.instance().postParams();
		params.put("operationType", RequestInfo.SEND_REST_PAYPWD_SMS_CODE.getOperationType());
		// The mobile is sent exactly as given; no format check is done here.
		params.put("mobile", mobile);

		manager.requestTyped(
				App.instance().getString(R.string.service_platform),
				RequestInfo.SEND_REST_PAYPWD_SMS_CODE.getOperationType(),
				params, MemberSafeInfo.class, tag);
	}

}
