/*
 * Fetches one page of fund-account trade records and models the reply. auCheckTradeRecords sends
 * the starting id, page size and an interface type, and names AuCheckOrdersRes as the response
 * type, whose body.orders list holds one Order per record.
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

public class AuCheckOrdersRes extends BaseRes {

	private static final long serialVersionUID = 6808255744602970705L;

	public Body body;

	public static class Body implements Serializable {

	
		private static final long serialVersionUID = 9210492032002205559L;
		public ArrayList<Order> orders;
	}

	public static class Order implements Serializable {

	
		private static final long serialVersionUID = 3914195861749873806L;
		/**
		 * buyPrice is a String, like the other price and profit fields below; only orderNo is an
		 * int.
		 */
		public String buyPrice;

		/** 平仓时间 */
		public String checkOutDate;
		/** L-止损 F-强平 S-止盈 Z-主动平仓 */
		public String checkOutTypeDesc;
		/** 平仓盈亏 */
		public String checkOutProfitLoss;
		/** 平仓买入价 */
		public String sellPrice;
		/** 买入 */
		public String dealType;
		/** 对手盈亏 */
		public String offerorProfitLoss;
		/** 订单号 */
		public int orderNo;
	}

	/**
	 * 资金账户交易流水
	 * 
	 * @param callback
	 * @param startId
	 * @param limit
	 * @param interfaceType
	 * @param context
	 */
	public static void auCheckTradeRecords(Context context, int startId,
			int limit, String interfaceType, Callback callback) {
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> params = App.instance().postParams();
		params.put("operationType",
				RequestInfo.auCheckTradeRecords.getOperationType());
		params.put("startId", String.valueOf(startId));
		// interfaceType is put in as given, with no check or conversion, while startId and limit
		// are turned into strings first.
		params.put("interfaceType", interfaceType);
		params.put("limit", String.valueOf(limit));
		// The operation type from RequestInfo.auCheckTradeRecords is sent both as a parameter and
		// as the second argument of requestTyped.
		nrm.requestTyped(context.getString(R.string.service_platform),
				RequestInfo.auCheckTradeRecords.getOperationType(), params,
				AuCheckOrdersRes.class, null);
	}
}
