/*
 * Queries one page of orders and models the reply. gTradeOrders turns buyType and limit into
 * decimal strings and passes startId unchanged as the paging start. It adds the operation type and
 * the user's product type to the shared POST parameters and posts them to the service_platform
 * address, with the reply typed as G_tradeOrders. Each Order carries its number, buy type, prices,
 * state code and description, floating profit or loss, stop-loss value and creation time.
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

public class G_tradeOrders extends BaseRes {
	private static final long serialVersionUID = -1099974098238539808L;
	public Body body;

	/**
	 * 查询委托与订单
	 * 
	 * @param context
	 * @param buyType 买入类别
	 * @param startId 分页请求开始ID
	 * @param limit 请求笔数
	 * @param callback
	 * @param operation
	 *            调用的service类型
	 */
	public static void gTradeOrders(Context context, int buyType,
			String startId, int limit,
			NetworkRequestManager.Callback callback, String operation) {
		NetworkRequestManager request = new NetworkRequestManager(callback);
		HashMap<String, String> maps = App.instance().postParams();
		maps.put("operationType", operation);
		// Concatenating with an empty string gives the decimal text, e.g. 1 becomes "1"; limit is
		// converted the same way.
		maps.put("buyType", buyType+"");
		maps.put("startId", startId);
		maps.put("limit", limit+"");
		maps.put("interfaceType", UserPrefs.getInstance(context).getProductType());
		request.requestTyped(context.getString(R.string.service_platform),
				operation, maps, G_tradeOrders.class, null);
	}

	public static class Body implements Serializable {
		private static final long serialVersionUID = 8875414822000399797L;
		public ArrayList<Order> orders;
	}

	public static class Order implements Serializable {
		private static final long serialVersionUID = 7886754461118545892L;
		public String orderNo;
		public int buyType;// 买入类别
		public String buyPrice;// 买入价格
		public int orderState;// 订单状态
		public String orderStateDesc;// 委托状态：订单状态对应的文字描述
		public String floatingProfitLoss;// 浮动盈亏
		public String stopLossAmount;// 止损值
		public String newPrice;// 最新价格
		public String createTime;
	}
}
