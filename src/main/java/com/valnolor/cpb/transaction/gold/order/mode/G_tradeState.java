/*
 * Polls the current state of a set of orders; OrderPage's timer and tab clicks call gTradeState.
 * It puts the order numbers under the single orderNo key, together with the operation type and the
 * product type, and posts them to the service_platform address, with the reply typed as
 * G_tradeState. The reply lists one OrderState per order, with its state code and description,
 * floating profit or loss and latest price.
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

public class G_tradeState extends BaseRes {
	private static final long serialVersionUID = -4613196466816977233L;
	public Body body;

	/**
	 * 查询委托与订单状态
	 * 
	 * @param context
	 * @param orderNos 多个委托单号之间用逗号隔开
	 * @param callback
	 * @param operation
	 * 			调用的service类型
	 */
	public static void gTradeState(Context context, String orderNos,
			NetworkRequestManager.Callback callback, String operation) {
		NetworkRequestManager request = new NetworkRequestManager(callback);
		HashMap<String, String> maps = App.instance().postParams();
		maps.put("operationType", operation);
		maps.put("interfaceType", UserPrefs.getInstance(context).getProductType());
		// Unlike G_sell, the orderNo key here carries several numbers in one string.
		maps.put("orderNo", orderNos);
		request.requestTyped(context.getString(R.string.service_platform),
				operation, maps, G_tradeState.class, null);
	}
	
	
	public static class Body implements Serializable {
		private static final long serialVersionUID = 530966208437738135L;
		public ArrayList<OrderState> orders;
	}

	public static class OrderState implements Serializable {
		private static final long serialVersionUID = -8166609681385070464L;
		public String orderNo;
		public int orderState;// 订单状态
		public String orderStateDesc;
		public String floatingProfitLoss;
		public String newPrice;
	}
}
