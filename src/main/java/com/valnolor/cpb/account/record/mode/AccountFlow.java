/*
 * Describes an account-flow response and sends the request that fetches it. getAccountFlow builds
 * POST parameters for one page of entries and hands them, with the callback, to a
 * NetworkRequestManager, naming AccountFlow as the response type. A reply fills body, whose trades
 * list holds one CpbIncome per entry.
 */
package com.valnolor.cpb.account.record.mode;

import android.content.Context;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class AccountFlow extends BaseRes {
	private static final long serialVersionUID = 2962593958069988291L;

	public Body body;

	public static class Body implements Serializable {
		private static final long serialVersionUID = 7473119049002929306L;
		public ArrayList<CpbIncome> trades;
	}

	public static class CpbIncome implements Serializable {
		private static final long serialVersionUID = 6532152306123812573L;
		public String remark;
		public String operateTime;
		/**
		 * txId is the only numeric field; amounts and balance stay strings, so callers parse them
		 * themselves.
		 */
		public int txId;
		public String dealAmount;
		public String balance;
		public String orderNo;
		public String merchantOrderNo;
		public String productType;
		public String flag;
	}

	/**
	 * 账户流水
	 * 
	 * @param callback
	 * @param startId
	 * @param limit
	 * @param context
	 */
	public static void getAccountFlow(Context context, int startId, int limit,
			Callback callback) {
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> params = App.instance().postParams();
		params.put("operationType",
				RequestInfo.ACCOUNT_FLOW.getOperationType());
		// The account parameter is always the fixed value 5, not taken from any argument.
		params.put("account", String.valueOf(5));
		params.put("startId", String.valueOf(startId));
		params.put("limit", String.valueOf(limit));
		nrm.requestTyped(context.getString(R.string.service_platform),
				RequestInfo.ACCOUNT_FLOW.getOperationType(), params,
				AccountFlow.class, null);
	}
}
