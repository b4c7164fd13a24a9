/*
 * Immutable settings for uploading logs: the address batches are posted to, the number of lines
 * per batch, the per-launch cap on lines, and the continuous flag. SdkConfig builds one from app
 * resources.
 */
package com.albetor.sdk.config;

/**
 * 日志上报的设置
 */
public final class LogSettings {

    /**
     * Address that uploads are posted to. ProxyContext also sends the previous run's crash trace
     * here, not only access log batches.
     */
    private final String reportUrl;

    /**
     * 每批上报的行数
     */
    private final int eachNum;

    /**
     * 非连续模式下一次启动最多上报的行数
     */
    private final int totalNum;

    private final boolean continuous;

    public LogSettings(String reportUrl, int eachNum, int totalNum, boolean continuous) {
        this.reportUrl = reportUrl;
        this.eachNum = eachNum;
        this.totalNum = totalNum;
        this.continuous = continuous;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public int getEachNum() {
        return eachNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public boolean isContinuous() {
        return continuous;
    }
}
