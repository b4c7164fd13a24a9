/*
 * Requests one page of settlement records and describes the reply. The body holds a list of
 * per-order settlement entries with amounts, prices, profit and loss figures and settlement state,
 * all kept as strings. The static helper builds the POST parameters and hands them to the request
 * manager with this class as the type the reply is mapped onto, so the callback receives a
 * StockSettlementRes.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * 结算金额查询响应包体
 * 
 */
public class StockSettlementRes extends BaseRes {

	private static final long serialVersionUID = 8689792387790539922L;

	/**
	 * One settlement row. Every value arrives as a string, so numeric fields such as prices and
	 * amounts are left for callers to parse.
	 */
	public static class SettlementStruct implements Serializable {

		private static final long serialVersionUID = 817707583557275898L;

		/**
		 * 约定卖出金额
		 */
		public String applyAmount;

		/**
		 * 申请状态描述
		 */
		public String checkOutStateDesc;

		/**
		 * 股票名称
		 */
		public String stockName;

		/**
		 * 购买时间
		 */
		public String createTime;

		/**
		 * 委托买入价格
		 */
		public String buyPrice;

		/**
		 * 委托卖出价格
		 */
		public String sellPrice;

		/**
		 * 委托方已产生的盈亏
		 */
		public String offerorProfitLoss;

		/**
		 * 融资方已产生的盈亏
		 */
		public String lossCop;

		/**
		 * 交易方盈亏
		 */
		public String traderGains;

		/**
		 * 申请日期
		 */
		public String checkOutDate;

		/**
		 * 当前结算状态
		 */
		public String checkOutState;

		/**
		 * 委托方的结算盈亏
		 */
		public String checkOutProfitLoss;

		/**
		 * 订单号
		 */
		public String orderNo;
	}

	public static class Body implements Serializable {

		private static final long serialVersionUID = -5068507482637276685L;

		/**
		 * 交易结算信息
		 */
		public ArrayList<SettlementStruct> records;
	}

	/**
	 * 包体
	 */
	public Body body;

	/**
	 * 获取结算金额
	 * 
	 * @param startId 起始ID
	 * @param limit 每页数据条数
	 * @param callBack 交互接口
	 * @param mClazzName 交互类名
	 */
	public static void stockSettlement(String startId, int limit,
			NetworkRequestManager.Callback callBack, String mClazzName) {
		NetworkRequestManager netResquestManager = new NetworkRequestManager(
				callBack);
		HashMap<String, String> paramMap = App.instance().postParams();
		paramMap.put("operationType", RequestInfo.S_TPO_CHECK_OUT_ORDERS
				.getOperationType());
		paramMap.put("startId", startId);
		// Paging goes by startId plus a page size, and the int limit is sent as text, so 20
		// becomes "20".
		paramMap.put("limit", limit + "");
		netResquestManager.requestTyped(App.instance().getString(
				R.string.service_platform), RequestInfo.S_TPO_CHECK_OUT_ORDERS
				.getOperationType(), paramMap,
				com.valnolor.cpb.transaction.stock.page.mode.StockSettlementRes.class,
				mClazzName);
	}
}
