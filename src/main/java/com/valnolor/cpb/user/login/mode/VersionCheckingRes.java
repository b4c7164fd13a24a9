/*
 * Asks the service platform for version information and declares the reply: update type, download
 * URL, description, release notes and newest version, all kept as strings. versionCheckingRq sends
 * only the VERSIONCHECK operation type and passes VersionCheckingRes.class so the manager can give
 * the callback a typed result under the tag.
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

public class VersionCheckingRes extends BaseRes implements Serializable {

	private static final long serialVersionUID = 8184621080926136880L;
	public Body body;

	public static class Body implements Serializable {
		private static final long serialVersionUID = -2173809454337407049L;

		/**
		 * 更新类型
		 */
		public String type;
		/**
		 * 下载地址
		 */
		public String url;
		/**
		 * 升级信息描述
		 */
		public String desc;
		
		public String releaseNotes;
		
		public String newestVersion;
		
	}

	public static void versionCheckingRq(Context context, Callback callback,
			String tag) {
		NetworkRequestManager requestManager = new NetworkRequestManager(callback);
		HashMap<String, String> postParams = App.instance().postParams();
		postParams.put("operationType", RequestInfo.VERSIONCHECK.getOperationType());

		// The platform address is read through the given Context's resources, not App.instance(),
		// so a null context throws a NullPointerException here.
		requestManager.requestTyped(context.getResources()
				.getString(R.string.service_platform), RequestInfo.VERSIONCHECK.getOperationType(),postParams, VersionCheckingRes.class, tag);
		
	}

}
