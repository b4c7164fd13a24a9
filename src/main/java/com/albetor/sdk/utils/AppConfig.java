/*
 * Static holder for the node server's root address. It is null until the ProxyContext constructor
 * copies it from SdkConfig.
 */
package com.albetor.sdk.utils;

/**
 * SDK 服务器地址，ProxyContext启动时按配置写入
 */
public final class AppConfig {

    /**
     * 节点服务器的根地址
     */
    public static String authUrl;

    private AppConfig() {
    }
}
