/*
 * Fetches a salt and xuid and sends a pay-password change, reading both replies into this class;
 * getBody and the Body getters fall back to a new Body and empty strings, so callers never receive
 * null.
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

public class GetSaltRes extends BaseRes {

	private static final long serialVersionUID = -4120715773725284009L;
	private Body body;
	
	/**
	 * Same GET_SALT operation as GetSalt, but the address comes from the given context, the tag is
	 * null, and the reply is read as GetSaltRes, which also carries xuid.
	 */
	public static void getSalt(final Context context, final Callback callback) {
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> map = App.instance().postParams();
		map.put("operationType", RequestInfo.GET_SALT.getOperationType());
		nrm.requestTyped(context.getResources().getString(R.string.service_platform),
				RequestInfo.GET_SALT.getOperationType(), map, GetSaltRes.class, null);
	}
	
	/**
	 * The four password values are sent exactly as given, with no PasswordEncrypt step here, under
	 * MODIFY_PAY_PASS; the reply is read as GetSaltRes with a null tag.
	 */
	public static void resetPayPassWD(final Context context,String payPasswd,String aesPayPasswd,String valnoLorPasswd,String valnoLorPasswd2,final Callback callback) {
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> map = App.instance().postParams();
		map.put("operationType", RequestInfo.MODIFY_PAY_PASS.getOperationType());
		map.put("payPasswd", payPasswd);
		map.put("aesPayPasswd", aesPayPasswd);
		map.put("valnoLorPasswd", valnoLorPasswd);
		map.put("sinaPayPasswd2", valnoLorPasswd2);
		nrm.requestTyped(context.getResources().getString(R.string.service_platform),
				RequestInfo.MODIFY_PAY_PASS.getOperationType(), map, GetSaltRes.class, null);
	}

	/**
	 * The fallback Body is not stored, so each call without a reply body returns a new empty
	 * object and changes made to it are lost.
	 */
	public Body getBody() {
		if (body == null)
			return new Body();
		else
			return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public static class Body implements Serializable {
		private static final long serialVersionUID = -1613239745212055369L;
		private String salt;
		private String xuid;

		/**
		 * Returns an empty string instead of null: a reply without salt yields "", and the same
		 * holds for xuid.
		 */
		public String getSalt() {
			if (salt == null)
				return "";
			else
				return salt;
		}

		public String getXuid() {
			if(xuid==null){
				return "";
			}else {
				return xuid;
			}
			
		}

		public void setSalt(String salt){
			this.salt=salt;
		}
		
		public void setXuid(String xuid){
			this.xuid=xuid;
		}
	}
}
