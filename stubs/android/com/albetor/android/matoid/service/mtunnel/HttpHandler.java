/*
 * Stand-in for the SDK's native tunnel front (library "libwsld", which can't be had). Only the
 * member the SDK calls: registerTarget keeps the real target of a local port, which the tunnel would
 * look up when the connection from that port arrives. No tunnel runs here, so the SDK reports no
 * proxy address (Proxy.getAddress() is null) and nothing connects through it.
 */
package com.albetor.android.matoid.service.mtunnel;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHandler {
    private static final Map<Integer, InetSocketAddress> targets = new ConcurrentHashMap<Integer, InetSocketAddress>();

    public static void registerTarget(String host, int port, int localPort) {
        targets.put(localPort, InetSocketAddress.createUnresolved(host, port));
    }
}
