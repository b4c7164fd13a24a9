/*
 * Turns the stock list update reply into a StockDBUpdateRes. It copies the head code, message and
 * server time and the body version, and flattens each record into the records list.
 */
package com.valnolor.cpb.transaction.stock.sqlite;

import com.valnolor.cpb.comm.BaseParse;
import com.valnolor.cpb.comm.Head;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtil;

/**
 * stock库更新解析
 * 
 */
public class StockDBUpdateParse extends BaseParse {

	@Override
	public Object parse(JSONObject jsonObject) {
		JSONObject object;
		StockDBUpdateRes stockDBUpdateRes = null;
		try {
			stockDBUpdateRes = new StockDBUpdateRes();
			object = jsonObject.getJSONObject("head");
			if (null != object) {
				stockDBUpdateRes.head = new Head();
				stockDBUpdateRes.head.code = object.getInt("code");
				stockDBUpdateRes.head.msg = object.getString("msg");
				stockDBUpdateRes.head.serverTime = object
						.getString("serverTime");
			}

			object = jsonObject.getJSONObject("body");
			if (null != object) {
				stockDBUpdateRes.body = new StockDBUpdateRes.Body();
				stockDBUpdateRes.body.configFileVersion = object
						.getString("configFileVersion");

				JSONArray jsonArray = null;
				// records is optional; when it is absent, the list stays null.
				if (null != (jsonArray = object.optJSONArray("records"))) {
					stockDBUpdateRes.body.records = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONArray arr = jsonArray.getJSONArray(i);
						// Each record must be a three-element array, so two records give six
						// strings, which updateDb reads back in triples. A wrong length throws
						// IllegalArgumentException, which is not caught here.
						if (arr.length() != 3) {
							throw new IllegalArgumentException("stock info must include three string ");
						}
						stockDBUpdateRes.body.records.add(arr.getString(0));
						stockDBUpdateRes.body.records.add(arr.getString(1));
						stockDBUpdateRes.body.records.add(arr.getString(2));

					}

					LogUtil.logWarn("jdoe", "item.records = " + stockDBUpdateRes.body.records.size());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key or wrong JSON type makes the whole result null.
			stockDBUpdateRes = null;
		}
		return stockDBUpdateRes;
	}

}
