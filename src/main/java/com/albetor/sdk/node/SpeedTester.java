/*
 * Probes a list of hosts concurrently over non-blocking sockets on port 80 and times how long each
 * takes to answer one HTTP request. measure opens a channel per host and then loops on a single
 * Selector. Completed connects send the payload and switch to reading, the first data read records
 * the response, and started probes that stay silent for 20 seconds are marked timed out. Once
 * every probe still registered has responded or timed out, measure closes all channels and the
 * selector. It then returns one NodeInfo per probe plus one per host that couldn't open a channel.
 */
package com.albetor.sdk.node;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 此类实现SpeedTest
 */
public final class SpeedTester {

    private static final String TAG = "NioSpeedTestImpl";

    private static final int PORT = 80;

    private final Selector selector;

    private final String payload;

    private final List<Probe> probes;

    private final List<String> failedHosts;

    private final List<String> hosts;

    private final static int TIMEOUT_MS = 20000;

    private final static int SELECT_TIMEOUT_MS = 1000;

    public SpeedTester(List<String> hosts, String payload) throws IOException {
        this.hosts = hosts;
        this.payload = payload;
        selector = Selector.open();
        failedHosts = new ArrayList<String>();
        probes = new ArrayList<Probe>();
    }

    private void openChannel(String host, int port) throws IOException {
        SocketChannel channel = SocketChannel.open();
        // Tracks success so the finally block closes the channel whenever connect or register
        // throws; the exception still propagates to connectAll.
        boolean registered = false;
        try {
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(host, PORT));

            Probe probe = new Probe(host);
            probes.add(probe);

            // The probe rides along as the key's attachment, and every later step finds it from
            // the key.
            channel.register(selector, SelectionKey.OP_CONNECT, probe);
            registered = true;
        } finally {
            if (!registered) {
                channel.close();
            }
        }
    }

    /**
     * 读取响应
     */
    private static void readResponse(SelectionKey key) throws IOException {
        Probe probe = (Probe) key.attachment();
        if (probe == null) {
            return;
        }

        SocketChannel channel = (SocketChannel) key.channel();
        // Only one read of up to 1024 bytes is parsed, which is enough for the status line. A read
        // of 0 bytes or end of stream (-1) leaves the key registered, so the probe waits for more
        // data or for the timeout.
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
        int readLen = channel.read(byteBuffer);
        if (readLen > 0) {
            ((Buffer) byteBuffer).flip();
            byte[] response = new byte[readLen];
            System.arraycopy(byteBuffer.array(), 0, response, 0, readLen);
            probe.onResponse(response);
            key.cancel();
            channel.close();
        }
    }

    /**
     * 链接所有的node节点
     */
    private void connectAll() {
        // 向所有节点发送连接请求
        for (String ip : hosts) {
            try {
                openChannel(ip, PORT);
            } catch (Throwable err) {
                // Hosts that can't even open a channel get no Probe; collectResults reports each
                // with response time 0 and status -1.
                failedHosts.add(ip);
                String message = ip + " connect error";
            }
        }
    }

    /**
     * 关闭所有的链接
     */
    private void closeAll() throws IOException {
        for (SelectionKey key : selector.keys()) {
            if (key.channel().isOpen()) {
                try {
                    key.channel().close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        if (selector.isOpen()) {
            selector.close();
        }
    }

    /**
     * 检查是否超时
     */
    private void checkTimeouts() {
        long now = System.currentTimeMillis();
        // Only probes that sent their request can time out, counted from the send time. For
        // example, a probe started at t=1000 ms times out at the first check at or after t=21000
        // ms.
        for (SelectionKey key : selector.keys()) {
            Probe probe = (Probe) key.attachment();
            if (probe != null && !probe.isResponded() && probe.isStarted()
                    && now >= probe.startTime + TIMEOUT_MS) {
                probe.markTimedOut();
                key.cancel();
                try {
                    key.channel().close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 判断所有探测器是否监测完毕
     */
    private boolean allProbesDone() {
        // Checks the selector's registered keys, not the probes list. A cancelled or closed key
        // leaves this set at the next select, so its probe no longer keeps the loop running.
        for (SelectionKey key : selector.keys()) {
            Probe probe = (Probe) key.attachment();
            if (probe != null && !probe.isResponded() && !probe.isTimedOut()) {
                return false;
            }
        }
        return true;
    }


    /**
     * 获取所有超时与未超时的结果，并统一放置在List中
     */
    private final List<NodeInfo> collectResults() {
        List<NodeInfo> results = new ArrayList<NodeInfo>();
        for (Probe probe : probes) {
            NodeInfo result = probe.getResult();
            if (probe.isTimedOut()) {
                // Timed-out probes are reported at exactly TIMEOUT_MS, 20000, with the status -1
                // already set by markTimedOut.
                result.setResponseTime(TIMEOUT_MS);
            }
            results.add(probe.getResult());
        }
        for (String ip : failedHosts) {
            NodeInfo result = new NodeInfo();
            result.setIp(ip);
            result.setResponseTime(0);
            result.setStatusCode(-1);
            results.add(result);
        }
        return results;
    }

    /**
     * 处理已经选择的键
     */
    private void processSelectedKeys() throws ClosedChannelException, IOException {
        // 处理已经选择的键，表示关注的事件已经发生
        Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
        while (iterator.hasNext()) {
            SelectionKey key = iterator.next();
            // 处理完移除
            iterator.remove();
            if (!key.isValid()) {
                continue;
            }
            SocketChannel channel = (SocketChannel) key.channel();

            // 处理链接的信息
            if (key.isConnectable()) {
                // 完成连接并发送请求
                if (channel.isConnectionPending()) {
                    // finishConnect throws if the connection failed, which ends this pass with the
                    // remaining selected keys unprocessed; measure picks those up on the next
                    // round.
                    if (channel.finishConnect()) {
                        try {
                            // A failed write marks the probe timed out, so it counts as finished
                            // and reports status -1 without ever being started.
                            channel.write(ByteBuffer.wrap(payload.getBytes()));
                        } catch (IOException e) {
                            ((Probe) key.attachment()).markTimedOut();
                            channel.close();
                            continue;
                        }
                        Probe probe = (Probe) key.attachment();
                        probe.markStarted();
                        // Re-registering the same channel replaces the interest set with OP_READ
                        // and keeps the probe attached; the response time counts from the
                        // markStarted call just before this.
                        channel.register(selector, SelectionKey.OP_READ, probe);
                    }
                }
                continue;
            }
            // 处理channel的读事件
            if (key.isReadable()) {
                readResponse(key);
            }
        }
    }

    /**
     * 发送握手协议
     */
    public final List<NodeInfo> measure() {
        connectAll();

        while (true) {
            try {
                // select waits at most 1 s, so timeouts are checked about once a second even when
                // no socket is ready.
                int keysCount = selector.select(SELECT_TIMEOUT_MS);
                // Keys left over when a failed connect ended the previous round are still ready,
                // but select does not count them again.
                if (keysCount > 0 || !selector.selectedKeys().isEmpty()) {
                    // 处理就绪的连接
                    processSelectedKeys();
                }

                // 判断发送的探测协议是否超时
                checkTimeouts();

                // 检测所有的探测协议是否完成
                if (allProbesDone()) {
                    break;
                }
            } catch (ClosedSelectorException ce) {
                // This round's timeout and completion checks are skipped, and the loop tries
                // select again; any other error is dropped in the same way.
                continue;
            } catch (Throwable e) {
                // ignore
            }
        }
        try {
            closeAll();
        } catch (IOException e) {

        }
        return collectResults();
    }

}
