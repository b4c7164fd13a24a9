/*
 * Sends the sell request that closes one order and describes the reply, whose body carries the
 * order number and a result code. The reply reaches the caller's callback, and the request manager
 * is told to map it onto this class.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * 卖出响应包体
 * 
 */
public class StockSellRes extends BaseRes {

	private static final long serialVersionUID = 3413792227382723865L;

	public static class Body implements Serializable {

		private static final long serialVersionUID = 2826145021151079674L;

		/**
		 * String 订单号
		 */
		public String orderNo;
		/**
		 * String 结果码
		 */
		public String resultCode;
	}

	/**
	 * 包体
	 */
	public Body body;

	/**
	 * 卖出结单请求
	 * 
	 * @param orderNo 订单号
	 * @param callBack 交互接口
	 * @param mClazzName 交互类名
	 */
	public static void stockSell(String orderNo,
			NetworkRequestManager.Callback callBack, String mClazzName) {
		NetworkRequestManager netResquestManager = new NetworkRequestManager(
				callBack);
		// Starts from the app's common POST parameters and adds the operation type and the order
		// number. The same operation type is also passed to requestTyped, and the target address
		// comes from the service_platform string resource.
		HashMap<String, String> paramMap = App.instance().postParams();
		paramMap.put("operationType", RequestInfo.S_TPO_SELL.getOperationType());
		paramMap.put("orderNo", orderNo);
		netResquestManager.requestTyped(App.instance().getString(
				R.string.service_platform), RequestInfo.S_TPO_SELL
				.getOperationType(), paramMap,
				com.valnolor.cpb.transaction.stock.page.mode.StockSellRes.class,
				mClazzName);
	}
}
