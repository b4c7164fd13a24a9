/*
 * Models the detail of one order and fetches it. gClear sends the merchant order number and order
 * number under an operation type the caller chooses, and names AccountOrderDetailRes as the reply
 * type, whose body carries the order's fields.
 */
package com.valnolor.cpb.account.record.mode;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class AccountOrderDetailRes extends BaseRes implements Serializable {
	private static final long serialVersionUID = 1865472667713587799L;
	public Body body;

	/**
	 * Every field is a String, prices, amounts and times included, so any arithmetic or date
	 * handling falls to the caller after parsing.
	 */
	public static class Body implements Serializable {
		private static final long serialVersionUID = 8875414822000399797L;
		public String stockCode;// 标的代码
		public String createTime; // 下单时间
		public String orderId; // 操作编号
		public String returnFee; // 卖出手续费
		public String buyNumber; // 买入端数
		public String sellNumber; // 平仓端数
		public String buyTime; // 买入时间
		public String productName;// 产品名称
		public String sellMode; // 卖出方式
		public String buyMode; // 买入方式
		public String orderType; // 交易方向
		public String merchantOrderNo; // 交易编号
		public String sellPrice; // 平仓价
		public String sellTime; // 平仓时间
		public String stockAmount;// 标的金额
		public String stockName;// 标的名称
		public String stockCount; // 标的数量
		public String profitLoss; // 平仓盈亏
		public String zyAmount; // 止盈点位
		public String userProfit; // 用户盈亏
		public String clearTime; // 平仓时间
		public String clearTypeDesc; // 平仓方式
		public String buyPrice; // 买入价格
		public String orderNo; // 交易编号
		public String offerorProfitLoss; // 对手商家
		public String zsAmount; // 止损点位
		public String checkOutProfitLoss; // 对手平盈亏
		public String endTime; // 到期时间
		public String buyType; // 买入状态
	}

	/**
	 * 实盘历史账户详情
	 * 
	 * @param callback
	 * @param merchantOrderNo
	 * @param orderNo
	 * @param context
	 * @param operationType
	 */
	public static void gClear(Callback callback, String merchantOrderNo,
			String orderNo, Context context, String operationType) {
		NetworkRequestManager nrm = new NetworkRequestManager(callback);
		HashMap<String, String> params = App.instance().postParams();
		// operationType comes from the caller rather than a RequestInfo constant, and the same
		// value is both put in the parameters and passed to requestTyped, so the two always agree.
		params.put("operationType", operationType);
		params.put("merchantOrderNo", merchantOrderNo);
		params.put("orderNo", orderNo);
		// Here the callback is the first argument, and the Context only supplies the
		// service_platform string.
		nrm.requestTyped(context.getString(R.string.service_platform),
				operationType, params, AccountOrderDetailRes.class, null);
	}
}
