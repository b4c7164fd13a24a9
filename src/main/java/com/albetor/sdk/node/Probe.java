/*
 * Tracks one host's probe for SpeedTester. markStarted stamps the time the request was sent; after
 * that, either onResponse records the elapsed milliseconds and the parsed HTTP status, or
 * markTimedOut sets status -1. The responded and timedOut flags tell the tester when the probe is
 * finished, and getResult returns the same NodeInfo these calls fill in.
 */
package com.albetor.sdk.node;

import com.google.a.a_2;

/**
 * 此类用于记录状态信息
 */
public final class Probe {

    public long startTime = 0;

    private a_2 listener;

    private boolean responded = false;

    private boolean timedOut = false;

    private final NodeInfo result = new NodeInfo();

    /**
     * 构造函数
     */
    public Probe(String ip) {
        result.setIp(ip);
    }

    /**
     * 设置监听
     */
    private void setListener(a_2 listener) {
        this.listener = listener;
    }

    /**
     * 解析状态码
     */
    private static int parseStatusCode(byte[] response) {
        // Reads only the status line, so "HTTP/1.1 200 OK" splits into three parts and gives 200.
        // A line with fewer than three space-separated parts, no CRLF, or a non-numeric code
        // leaves -1.
        int statusCode = -1;
        try {
            String headers = new String(response);
            int index = headers.indexOf("\r\n");
            if (index != -1) {
                String[] statusLine = headers.substring(0, index).split(" ");
                if (statusLine.length > 2) {
                    statusCode = Integer.parseInt(statusLine[1]);
                }
            }
        } catch (NumberFormatException e) {
        } catch (Throwable e) {
        }
        return statusCode;
    }

    /**
     * 获取状态结果
     */
    public final NodeInfo getResult() {
        return result;
    }

    /**
     * 响应
     */
    public final void onResponse(byte[] response) {
        try {
            responded = true;
            result.setResponseTime((int) (System.currentTimeMillis() - startTime));
            result.setStatusCode(parseStatusCode(response));
        } catch (Throwable e) {
        }
    }

    /**
     * 是否收集返回数据
     */
    public final boolean isResponded() {
        return responded;
    }

    /**
     * 是否超时
     */
    public final boolean isTimedOut() {
        return timedOut;
    }

    /**
     * 是否已经开启
     */
    public final boolean isStarted() {
        // startTime stays 0 until markStarted, so a probe still connecting counts as not started.
        return startTime > 0;
    }

    /**
     * 开始时间
     */
    public final void markStarted() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 设置超时标志
     */
    public final void markTimedOut() {
        timedOut = true;
        result.setStatusCode(-1);
    }

}
