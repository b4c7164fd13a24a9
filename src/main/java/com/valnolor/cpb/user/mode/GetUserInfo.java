/*
 * Fetches the user's basic profile: real name, mobile number, avatar URL and member ID.
 * getUserInfo adds the operation type and an out_time of "5" to the App's post parameters and asks
 * a NetworkRequestManager for a GetUserInfo-typed result, passed to the callback with an empty
 * tag. Body is static and has a full constructor, so it can also be built outside a response.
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
 * 获取用户基本信息
 *
 */
public class GetUserInfo extends BaseRes {

	private static final long serialVersionUID = 6835445654969802509L;
	public Body body;
	public static class Body implements Serializable{

		private static final long serialVersionUID = 7101348898235548747L;
		//用户名字
		public String realName;
		//用户手机
		public String mobile;
		public String headImgURL;
		//cpb会员号
		public String id;
		
		/**
		 * Leaves every field null until it is set.
		 */
		public Body() {
			super();
		}
		public Body(String realName, String mobile, String headImgURL,
				String id) {
			super();
			this.realName = realName;
			this.mobile = mobile;
			this.headImgURL = headImgURL;
			this.id = id;
		}
		
		
	}

	public static void getUserInfo(Callback callback) {
		
		NetworkRequestManager requestManager = new NetworkRequestManager(callback);
		HashMap<String, String> postParams = App.instance().postParams();
		postParams.put("operationType", RequestInfo.GET_USER_INFO.getOperationType());
		postParams.put("out_time", "5");
		requestManager.requestTyped(App.instance().getString(
				R.string.service_platform), RequestInfo.GET_USER_INFO.getOperationType(), postParams, GetUserInfo.class, "");
	}

}
