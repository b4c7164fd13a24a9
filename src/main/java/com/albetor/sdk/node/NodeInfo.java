/*
 * Mutable result of probing one node, filled through setters. toJson turns it into a JSON object
 * with keys ip, responseTime, statusCode and fromDns.
 */
package com.albetor.sdk.node;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个节点的测速结果
 */
public final class NodeInfo {

    private String ip;

    /**
     * 从发出请求到收到应答的毫秒数
     */
    private int responseTime;

    /**
     * 应答状态行里的状态码，没有应答时为-1
     */
    private int statusCode = -1;

    /**
     * 是否由目标主机的DNS解析得到
     */
    private boolean fromDns;

    public final String getIp() {
        return ip;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final void setFromDns(boolean fromDns) {
        this.fromDns = fromDns;
    }

    /**
     * With Android's JSONObject, putting a null ip removes the key, so an unset ip gives an object
     * without "ip". The other three values are primitives and are always present.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ip", ip);
        json.put("responseTime", responseTime);
        json.put("statusCode", statusCode);
        json.put("fromDns", fromDns);
        return json;
    }
}
