package com.albetor.sdk.config;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * SDK 的配置，读自assets/albetor_sdk.properties
 */
public final class SdkConfig {

    public static final String FILE = "albetor_sdk.properties";

    private final String authUrl;

    private final LogSettings logSettings;

    private final ServerConfig serverConfig;

    /**
     * 测速节点的IP
     */
    private final List<String> nodes = new ArrayList<String>();

    private final String probeTarget;

    private final String destHost;

    private SdkConfig(Properties p) {
        authUrl = p.getProperty("auth.url");
        logSettings = new LogSettings(p.getProperty("log.report.url"),
                Integer.parseInt(p.getProperty("log.each.num", "50")),
                Integer.parseInt(p.getProperty("log.total.num", "500")),
                Boolean.parseBoolean(p.getProperty("log.continuous", "false")));
        serverConfig = new ServerConfig(p.getProperty("tcp.report.url"));
        for (String ip : p.getProperty("nodes", "").split(",")) {
            if (ip.trim().length() > 0) {
                nodes.add(ip.trim());
            }
        }
        probeTarget = p.getProperty("probe.target", "/");
        destHost = p.getProperty("dest.host");
    }

    public static SdkConfig load(Context context) throws java.io.IOException {
        Properties p = new Properties();
        InputStream in = context.getAssets().open(FILE);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return new SdkConfig(p);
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
