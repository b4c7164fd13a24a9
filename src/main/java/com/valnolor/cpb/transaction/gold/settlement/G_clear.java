package com.valnolor.cpb.transaction.gold.settlement;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

/**
 * 结算明细
 */
public class G_clear extends BaseRes implements Serializable {

	private static final long serialVersionUID = 1865472667713587799L;
	public Body body;

	/**
	 * 查询结算明细
	 * 
	 * @param callback
	 * @param orderNo 订单号
	 * @param context
	 * @param operation
	 *            调用的service类型
	 */
	public static void gClear(NetworkRequestManager.Callback callback,
			String orderNo, Context context, String operation) {
		// The callback comes first here, unlike the other query helpers. Callers must keep this
		// argument order.
		NetworkRequestManager request = new NetworkRequestManager(callback);
		HashMap<String, String> maps = App.instance().postParams();
		maps.put("operationType", operation);
		// One order number per call. The body is a single record, not a list.
		maps.put("orderNo", orderNo);
		maps.put("interfaceType", UserPrefs.getInstance(context).getProductType());
		request.requestTyped(context.getString(R.string.service_platform),
				operation, maps, G_clear.class, null);
	}

	/**
	 * 参数实体
	 */
	public static class Body implements Serializable {
		private static final long serialVersionUID = 8875414822000399797L;
		/**
		 * Every amount, price and time is kept as the server's text. Nothing is parsed or
		 * validated here.
		 */
		public String stockAmount;// 结算金额
		public String productName;// 交易品种名称
		public String buyTime;// 买入时间
		public String sellTime;// 卖出时间
		public String buyPrice;// 买入价格
		public String sellPrice;// 卖出价格
		public String buyNumber;// 买入量
		public String sellNumber;// 卖出量
		public String buyMode;// 开仓方式
		public String sellMode;// 平仓方式
		public String profitLoss;// 平仓损益
		public String zyAmount;// 止盈金额
		public String zsAmount;// 止损金额
		public String returnFee;// 返息
		public String clearTypeDesc;// 平仓类型对应说明
		public String orderId;// 订单号
		public String stockCode;// 品种代码
		public String stockName;// 品种简称
		public String createTime;// 创建时间
		public String endTime;// 平仓时间
		public String clearTime;// 平仓时间（秒）
		public String stockCount;// 结算数量
		public String offerorProfitLoss;// 委托损益
		public String checkOutProfitLoss;// 结算损益
		/**
		 * Sign carries the meaning: negative is a loss.
		 */
		public String userProfit;// 盈利 负数 :亏损
		public String orderNo;// 订单号
		/**
		 * The only numeric field. It uses the same buy-type codes as the order queries.
		 */
		public int buyType;// 买入类别

	}
}
