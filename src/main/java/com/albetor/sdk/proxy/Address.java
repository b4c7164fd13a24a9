/*
 * Immutable host and port of a local proxy, which can be converted to a socket address.
 */
package com.albetor.sdk.proxy;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * 本地代理的地址
 */
public class Address {
    private final String host;
    private final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * The InetSocketAddress constructor tries to resolve host. A name lookup can block, and if the
     * lookup fails the result is marked unresolved instead of throwing.
     */
    public SocketAddress toSocketAddress() {
        return new InetSocketAddress(host, port);
    }
}
