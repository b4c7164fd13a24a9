/*
 * Holds the tcp log upload address, which SdkConfig reads from sdk_tcp_report_url.
 */
package com.albetor.sdk.config;

/**
 * tcp日志的上报服务器
 */
public final class ServerConfig {

    private final String reportUrl;

    public ServerConfig(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
