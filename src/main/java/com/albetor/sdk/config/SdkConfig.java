/*
 * Reads every SDK setting from the app's resources once, when load is called. It groups the
 * log-upload values into LogSettings and the tcp report address into ServerConfig. The auth
 * address, node IPs, probe target and destination host are kept as plain fields. ProxyContext
 * loads it first at startup and passes parts of it to the uploads and the speed test.
 */
package com.albetor.sdk.config;

import android.content.Context;
import android.content.res.Resources;

import com.valnolor.cpb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的配置，读自应用资源(values/infra.xml)
 */
public final class SdkConfig {

    private final String authUrl;

    private final LogSettings logSettings;

    private final ServerConfig serverConfig;

    /**
     * 测速节点的IP
     */
    private final List<String> nodes = new ArrayList<String>();

    private final String probeTarget;

    private final String destHost;

    /**
     * Each read throws Resources.NotFoundException when its resource is missing.
     * ProxyContext.start catches that, reports it and leaves the SDK unstarted.
     */
    private SdkConfig(Resources res) {
        authUrl = res.getString(R.string.sdk_auth_url);
        logSettings = new LogSettings(res.getString(R.string.sdk_log_report_url),
                res.getInteger(R.integer.sdk_log_each_num),
                res.getInteger(R.integer.sdk_log_total_num),
                res.getBoolean(R.bool.sdk_log_continuous));
        serverConfig = new ServerConfig(res.getString(R.string.sdk_tcp_report_url));
        // The array is copied into the list, but getNodes hands out the list itself, so a caller
        // that changes it changes this config. ProxyContext copies it before passing it to the
        // speed test.
        for (String ip : res.getStringArray(R.array.sdk_nodes)) {
            nodes.add(ip);
        }
        probeTarget = res.getString(R.string.sdk_probe_target);
        destHost = res.getString(R.string.sdk_dest_host);
    }

    public static SdkConfig load(Context context) {
        return new SdkConfig(context.getResources());
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public LogSettings getLogSettings() {
        return logSettings;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public List<String> getNodes() {
        return nodes;
    }

    public String getProbeTarget() {
        return probeTarget;
    }

    public String getDestHost() {
        return destHost;
    }
}
