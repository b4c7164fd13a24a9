/*
 * Parser whose parse override returns null for every JSON object it receives.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.cpb.comm.BaseParse;

import org.json.JSONObject;

public class StockProjectAndRiskParse extends BaseParse {

    @Override
    public Object parse(JSONObject json) {
        return null;
    }
}
