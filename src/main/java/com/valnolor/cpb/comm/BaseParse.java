/*
 * Contract for turning a JSON object into a result object.
 */
package com.valnolor.cpb.comm;

import org.json.JSONObject;

/**
 * 手工解析json的基类
 */
public abstract class BaseParse {
	public abstract Object parse(JSONObject json);
}
