/*
 * Sends a sell request for one order number and models its reply. gSell takes the shared POST
 * parameters from App.instance().postParams() and adds the operation type, the user's product type
 * and orderNo. It then posts them to the service_platform address, and the request manager
 * delivers the reply to callback typed as G_sell. The reply body lists order entries, each pairing
 * an orderNo with a resultCode.
 */
package com.valnolor.cpb.transaction.gold.order.mode;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

public class G_sell extends BaseRes {
	private static final long serialVersionUID = -6045264934278308896L;
	public Body body;

	/**
	 * 卖出委托
	 * 
	 * @param context
	 * @param orderNo
	 *            委托单号
	 * @param callback
	 * @param operation
	 *            调用的service类型
	 */
	public static void gSell(Context context, String orderNo,
			NetworkRequestManager.Callback callback, String operation) {
		NetworkRequestManager request = new NetworkRequestManager(callback);
		HashMap<String, String> maps = App.instance().postParams();
		maps.put("operationType", operation);
		maps.put("interfaceType", UserPrefs.getInstance(context).getProductType());
		maps.put("orderNo", orderNo);
		request.requestTyped(context.getString(R.string.service_platform),
				operation, maps, G_sell.class, null);
	}

	/**
	 * 参数实体
	 */
	public static class Body implements Serializable {
		private static final long serialVersionUID = 7536260702836571535L;
		public ArrayList<order> orders;
	}

	/**
	 * 委托信息
	 */
	public static class order implements Serializable {
		private static final long serialVersionUID = 149444304414809621L;
		public String orderNo;
		public String resultCode;
	}
}
