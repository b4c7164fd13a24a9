/*
 * Describes the stock list update reply, a version string plus flat records, and sends the request
 * that asks for it.
 */
package com.valnolor.cpb.transaction.stock.sqlite;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * stock配套库更新请求
 * 
 */
public class StockDBUpdateRes extends BaseRes {

	private static final long serialVersionUID = 7566688778043804387L;

	public static class Body implements Serializable {

		private static final long serialVersionUID = 3239787698169990634L;

		/**
		 * 股票列表最新版本号
		 */
		public String configFileVersion;
		/**
		 * Stock entries flattened to three strings per stock: code, name, abbreviation.
		 */
		public ArrayList<String> records;
	}

	/**
	 * 包体
	 */
	public Body body;

	public static void stockDBUpdate(String configFileVersion, String configFileName,
			NetworkRequestManager.Callback callBack, String mClazzName) {
		NetworkRequestManager netResquestManager = new NetworkRequestManager(callBack);
		HashMap<String, String> paramMap = App.instance().postParams();
		// Sends out_time of 45 along with the caller's version and file name. The response class
		// is null, and DBUpdate.callBack casts the reply to a String and parses it itself.
		paramMap.put("out_time", "45");
		paramMap.put("operationType", RequestInfo.S_TPO_DB_UPDATE.getOperationType());
		paramMap.put("configFileVersion", configFileVersion);
		paramMap.put("configFileName", configFileName);
		netResquestManager.requestTyped(App.instance().getString(R.string.service_platform), RequestInfo.S_TPO_DB_UPDATE
				.getOperationType(), paramMap, null, mClazzName);
	}

}
