/*
 * Fetches one page of settled orders and models the reply. gSettlement sends startId and limit as
 * decimal strings, with the operation type and the user's product type, and asks for the reply
 * typed as G_settlement. SettlementPage passes 0 for the first page. For later pages it passes the
 * orderNo of the last row it holds, so startId acts as a cursor, not a page number.
 */
package com.valnolor.cpb.transaction.gold.settlement;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

/**
 * 结算列表
 */
public class G_settlement extends BaseRes{

	private static final long serialVersionUID = -1099974098238539808L;
	public Body body;

	/**
	 * 查询结算列表
	 * 
	 * @param context
	 * @param startId 分页请求开始ID
	 * @param limit 请求笔数
	 * @param callback
	 * @param operation
	 *            调用的service类型
	 */
	public static void gSettlement(Context context,
			int startId, int limit,
			NetworkRequestManager.Callback callback, String operation) {
		NetworkRequestManager request = new NetworkRequestManager(callback);
		HashMap<String, String> maps = App.instance().postParams();
		maps.put("operationType", operation);
		maps.put("startId", startId+"");
		maps.put("limit", limit+"");
		maps.put("interfaceType", UserPrefs.getInstance(context).getProductType());
		request.requestTyped(context.getString(R.string.service_platform),
				operation, maps, G_settlement.class, null);
	}

	/**
	 * 参数实体
	 */
	public static class Body implements Serializable {
		private static final long serialVersionUID = 8875414822000399797L;
		public ArrayList<Settlement> orders;
	}

	/**
	 * 结算信息
	 */
	public static class Settlement implements Serializable {

		private static final long serialVersionUID = 7886754461118545892L;
		public String sellPrice;// 平仓卖出价格
		public String buyPrice;// 持仓买入价格
		public String checkOutTypeDesc;// 结算协议说明
		public String checkOutDate;// 结算日期
		public int dealType;// 买入类别
		public String checkOutProfitLoss;// 平仓损益
		public String userProfit;// 个人收益
		/**
		 * Declared as an int, which lets SettlementPage pass it straight to gSettlement as the
		 * next startId.
		 */
		public int orderNo;// 订单号
		public String offerorProfitLoss;// 委托损益
		public String lossCompensate;// 递延费(手续费)
	}
}
