/*
 * Runs the node speed test off the main thread and reports the outcome. start launches the
 * AsyncTask only when the RequestSource has headers; otherwise it clears the best node at once. In
 * the background, measureAll optionally resolves destHost, adds that IP to the node list, and runs
 * one SpeedTester per built request across all IPs. On the main thread the results are tagged with
 * the DNS IP and queued as a NodeListRequest, whose callback sets the best node from the reply or
 * clears it on failure.
 */
package com.albetor.sdk.node;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.request.BaseRequest;
import com.albetor.sdk.request.NodeListRequest;
import com.albetor.sdk.utils.DeviceInfo;
import com.albetor.sdk.utils.ReportHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类实现AsyncTask，执行异步测试任务
 */
public final class SpeedTestTask extends AsyncTask {
    static final String TAG = "";

    final ProxyContext reporter;

    private final RequestSource source;

    private String destHost;

    /**
     * Written in the background by measureAll and read in onPostExecute to tag results; it stays
     * null if destHost is unset or doesn't resolve.
     */
    private String fromDnsIp;

    public SpeedTestTask(ProxyContext reporter, RequestSource source) {
        this.reporter = reporter;
        this.source = source;
    }

    /**
     * 报告结果
     *
     * @param results 测速结果
     */
    private void reportResults(final List<NodeInfo> results) {
        if (results != null && results.isEmpty() == false) {
            try {
                if (!TextUtils.isEmpty(fromDnsIp)) {
                    for (NodeInfo result : results) {
                        if (result.getIp().equals(fromDnsIp)) {
                            result.setFromDns(true);
                        }
                    }
                }
                final NodeListRequest request = new NodeListRequest(results);
                request.setCallback(new BaseRequest.UploadCallback() {
                    @Override
                    public void onSuccess() {
                        reporter.setBestNode(request.getNode());
                    }

                    @Override
                    public void onFailure(String message) {
                        reporter.setBestNode(null);
                    }
                });
                reporter.addRequest(request);
            } catch (Throwable e) {
                ReportHandler.getInstance().reportError(e);
            }
        }
    }

    /**
     * 标记DNS信息
     */
    private void markFromDnsIp(List<NodeInfo> results) {
        if (!TextUtils.isEmpty(fromDnsIp)) {
            for (NodeInfo result : results) {
                if (result.getIp().equals(fromDnsIp)) {
                    result.setFromDns(true);
                }
            }
        }
    }

    /**
     * 获取所有测试结果
     */
    private List<NodeInfo> measureAll() {
        try {
            List<String> ips = source.getNodeIps();
            List<String> requests = source.buildRequests();

            if (destHost != null) {
                fromDnsIp = DeviceInfo.resolveHostAddress(destHost);
                // The resolved IP is appended to the source's own list, so it is probed like any
                // other node and stays in that list for later calls.
                if (fromDnsIp != null && !ips.contains(fromDnsIp)) {
                    ips.add(fromDnsIp);
                }
            }

            List<NodeInfo> results = new ArrayList<NodeInfo>();
            // Results from all requests are concatenated: 2 requests over 3 reachable IPs give 6
            // entries, since each request is measured separately. A tester that throws adds
            // nothing, and the other requests still run.
            for (String request : requests) {
                final SpeedTester tester;
                try {
                    tester = new SpeedTester(ips, request);
                    results.addAll(tester.measure());
                } catch (Throwable ignore) {
                }
            }
            return results;
        } catch (Throwable e) {
        }
        // null, like an empty list, makes onPostExecute skip reporting, so the best node is left
        // unchanged.
        return null;
    }

    public final void start() {
        // With no headers, buildRequests would produce no requests, so the best node is cleared
        // instead of running a test.
        if (source.hasHeaders()) {
            execute();
        } else {
            reporter.setBestNode(null);
        }
    }

    /**
     * 设置目标主机地址
     */
    public final void setDestHost(String host) {
        this.destHost = host;
    }

    @Override
    protected final Object doInBackground(Object... paramVarArgs) {
        return measureAll();
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        // Runs on the main thread after measureAll; the cast matches what doInBackground returns,
        // which may be null.
        List<NodeInfo> results = (List<NodeInfo>) paramObject;
        if (results != null && !results.isEmpty()) {
            try {
                if (!TextUtils.isEmpty(fromDnsIp)) {
                    for (NodeInfo result : results) {
                        if (result.getIp().equals(fromDnsIp)) {
                            result.setFromDns(true);
                        }
                    }
                }

                final NodeListRequest request = new NodeListRequest(results);
                request.setCallback(new BaseRequest.UploadCallback() {
                    @Override
                    public void onSuccess() {
                        reporter.setBestNode(request.getNode());
                    }

                    @Override
                    public void onFailure(String message) {
                        reporter.setBestNode(null);
                    }
                });
                // The request is queued with reporter rather than sent here; setBestNode runs only
                // when its callback fires.
                reporter.addRequest(request);
            } catch (Throwable e) {
                ReportHandler.getInstance().reportError(e);
            }
        }
    }
}
