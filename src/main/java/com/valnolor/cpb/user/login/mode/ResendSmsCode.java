/*
 * Sends and resends SMS verification codes. The class declares no body, so only what BaseRes
 * holds, such as head.code, is available on the reply.
 */
package com.valnolor.cpb.user.login.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class ResendSmsCode extends BaseRes {

	private static final long serialVersionUID = -579326874703751091L;

	// 重新发送验证码接口
	public static void resendSmsCode(Callback callback, String tag) {
		// Carries no flowId or mobile, only the shared post parameters and the operation type.
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> map = App.instance().postParams();
		map.put("operationType", RequestInfo.RESEND_SMS_CODE.getOperationType());
		nrm.requestTyped(App.instance()
				.getString(R.string.service_platform),
				RequestInfo.RESEND_SMS_CODE.getOperationType(), map,
				ResendSmsCode.class, tag);
	}

	// 发送验证码接口
	public static void sendSmsCode(String flowId, String mobile,
			Callback callback, String tag) {
		// flowId and mobile are sent unchanged. The reply type is shared with resendSmsCode, so
		// callers check both replies the same way.
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> map = App.instance().postParams();
		map.put("operationType", RequestInfo.SEND_SMS_CODE.getOperationType());
		map.put("flowId", flowId);
		map.put("mobile", mobile);
		nrm.requestTyped(App.instance()
				.getString(R.string.service_platform),
				RequestInfo.SEND_SMS_CODE.getOperationType(), map,
				ResendSmsCode.class, tag);
	}
}
