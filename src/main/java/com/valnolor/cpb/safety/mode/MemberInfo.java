/*
 * Models the member's basic profile reply (nickname, images, weibo binding, mobile binding and
 * identity-card binding) and sends the request that fills it. Both getMemberInfo overloads use the
 * same operation type and the same reply class. The three-argument form adds the imgYesNo
 * parameter, and the two-argument form leaves it out of the request.
 */
package com.valnolor.cpb.safety.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

public class MemberInfo extends BaseRes {
	private static final long serialVersionUID = -2322211690889281027L;

	public Body body;

	public class Body implements Serializable {
		private static final long serialVersionUID = 6446577838584101479L;
		public String nickname;
		public String weiboBinded;
		public String wbImg;
		public String img;
		public MobileBindInfo mobileBindInfo;
		/**
		 * Each binding object carries a yesNo flag next to the bound value.
		 */
		public IdentityCardBindInfo identityCardBindInfo;
	}

	public class MobileBindInfo implements Serializable {
		private static final long serialVersionUID = -1840900230741459522L;
		public String yesNo;
		public String mobile;
	}

	public class IdentityCardBindInfo implements Serializable {
		private static final long serialVersionUID = 6736669161796356784L;
		public String yesNo;
		public String identityCard;
		public String realName;
	}

	/**
	 * 获取会员基本信息
	 * 
	 * @param callback
	 * @param tag
	 */
	public static void getMemberInfo(NetworkRequestManager.Callback callback,String tag) {
		// Each call builds its own NetworkRequestManager around the callback, so two calls never
		// share a manager.
		NetworkRequestManager manager = new NetworkRequestManager(callback);

		HashMap<String, String> params = App.instance().postParams();
		params.put("operationType", RequestInfo.GET_MEMBER_INFO.getOperationType());

		manager.requestTyped(
				App.instance().getString(R.string.service_platform),
				RequestInfo.GET_MEMBER_INFO.getOperationType(),
				params, MemberInfo.class, tag);
	}
	/**
	 * 获取图片或者昵称
	 * @param callback
	 * @param imgYesNo
	 * @param tag
	 */
	public static void getMemberInfo(NetworkRequestManager.Callback callback,String imgYesNo,String tag) {
	NetworkRequestManager manager = new NetworkRequestManager(callback);
	
	HashMap<String, String> params = App.instance().postParams();
	params.put("operationType", RequestInfo.GET_MEMBER_INFO.getOperationType());
	// This extra parameter is the only difference from the two-argument overload.
	params.put("imgYesNo", imgYesNo);
	
	manager.requestTyped(
			App.instance().getString(R.string.service_platform),
			RequestInfo.GET_MEMBER_INFO.getOperationType(),
			params, MemberInfo.class, tag);
}

}
