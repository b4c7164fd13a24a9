package com.albetor.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.albetor.sdk.proxy.Address;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;

public final class ProxyHelper {
    private static final String TAG = "";
    /**
     * The address given to init. It is compared against the current address from
     * com.albetor.sdk.proxy.Proxy to tell whether a client's proxy was set here.
     */
    private static Address proxyAddress;
    private static Context context;

    private static boolean webviewProxyEnabled = false;
    private static boolean webviewSupported = false;

    public static void init(Context context, Address address, boolean webviewProxyEnabled) {
        ProxyHelper.proxyAddress = address;
        ProxyHelper.context = context;

        ProxyHelper.webviewProxyEnabled = webviewProxyEnabled;
    }

    private static Address getProxyAddress() {
        return proxyAddress;
    }

    /**
     * Returns null when no proxy address is active.
     */
    public static Proxy getSystemProxy() {
        Proxy proxy = null;
        Address address = com.albetor.sdk.proxy.Proxy.getAddress();
        if (address != null) {
            int port = address.getPort();
            String host = address.getHost();

            proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(host, port));
        }

        return proxy;
    }

    /**
     * Removes the default proxy only if it matches the init address and no proxy is now active. A
     * proxy set by the caller to another address is left as it is.
     */
    public static void applyProxy(HttpClient httpClient) {
        if (httpClient != null) {
            Address address = com.albetor.sdk.proxy.Proxy.getAddress();
            HttpParams hps = httpClient.getParams();
            HttpHost proxy = (HttpHost) hps.getParameter("http.route.default-proxy");

            if (proxy != null) {
                if ((proxyAddress != null)
                        && proxyAddress.getHost().equals(proxy.getHostName())
                        && proxyAddress.getPort() == proxy.getPort()
                        && address == null) {
                    Log.d(TAG, "clear proxy");
                    hps.setParameter("http.route.default-proxy", null);
                }
            } else {
                // MATO proxy is not used in http request.
                if (address == null) {
                    // No proxy is set or active, so the client is left unchanged.
                    return;
                } else {
                    Log.d(TAG, "set proxy");
                    hps.setParameter("http.route.default-proxy",
                            new HttpHost(address.getHost(), address.getPort()));
                }
            }
        }
    }

    public static Socket createSocket(String host, int port, int timeoutMs) throws IOException {
        Socket socket = new Socket();
        try {
            connectSocket(socket, new InetSocketAddress(host, port), timeoutMs);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    /**
     * Do the same thing as Socket.connect, but through the MATO proxy when one is set.
     * If the socket local port is -1, it will get a dynamic port by call bind.
     *
     * @param socket Socket need connecting.
     * @param endPoint Destination host address.
     * @param timeoutMs Connect timeout in milliseconds.
     * @throws IOException
     */
    public static void connectSocket(Socket socket, SocketAddress endPoint, int timeoutMs) throws IOException {
        Address address = com.albetor.sdk.proxy.Proxy.getAddress();
        if (address == null) {
            socket.connect(endPoint, timeoutMs);
        } else {
            // The proxy side is told the real target keyed by this local port, so the port must be
            // known before connecting.
            int port = socket.getLocalPort();
            if (port == -1) {
                // There is no socket local port at the moment.
                socket.bind(null);
                port = socket.getLocalPort();
            }

            String hostName = ((InetSocketAddress) endPoint).getHostName();
            int targetPort = ((InetSocketAddress) endPoint).getPort();
            // Registration has to happen before the connect so the target is known when the
            // connection arrives.
            HttpHandler.registerTarget(hostName, targetPort, port);
            socket.connect(address.toSocketAddress(), timeoutMs);
            // "MATO" must be the first bytes on the connection.
            sendMatoHeader(socket);
        }
    }

    public static void sendMatoHeader(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write("MATO".getBytes());
        out.flush();
    }

    /**
     * Like connectSocket, this binds first when the channel has no local port, so the registered
     * local port is known before connecting.
     */
    public static boolean connectChannel(SocketChannel socketChannel, SocketAddress endPoint) throws IOException {
        Address address = com.albetor.sdk.proxy.Proxy.getAddress();

        if (address == null) {
            return socketChannel.connect(endPoint);
        } else {
            int port = socketChannel.socket().getLocalPort();
            if (port == -1) {
                socketChannel.socket().bind(null);
                port = socketChannel.socket().getLocalPort();
            }
            String hostName = ((InetSocketAddress) endPoint).getHostName();
            int targetPort = ((InetSocketAddress) endPoint).getPort();
            HttpHandler.registerTarget(hostName, targetPort, port);

            boolean connected = socketChannel.connect(address.toSocketAddress());
            // The header is written only when connect completes at once; when it returns false
            // nothing is written.
            if (connected) {
                socketChannel.write(ByteBuffer.wrap("MATO".getBytes()));
                return true;
            }

            return false;
        }
    }

    /**
     * Runs supportWebview at most once, and only if init enabled it. It uses the context from
     * init.
     */
    public static void enableWebviewProxy() {
        if (webviewProxyEnabled && !webviewSupported) {
            webviewSupported = true;
            com.albetor.sdk.proxy.Proxy.supportWebview(context);
        }
    }

}
