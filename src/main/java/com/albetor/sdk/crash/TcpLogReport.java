/*
 * Uploads a log file through the report machinery of ReportTask, which supplies proxy and
 * settings. This subclass records the file path and builds each upload as a TcpLogRequest sent to
 * the server's report URL.
 */
package com.albetor.sdk.crash;

import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.request.BaseRequest;
import com.albetor.sdk.request.TcpLogRequest;

import java.text.MessageFormat;

/**
 * tcp log上报<br/>
 * 获取上传地址，并构建上传请求
 */
public final class TcpLogReport extends ReportTask {

    private final String TAG = "";

    /**
     * The path goes into logPath, a field inherited from ReportTask; the message is formatted from
     * the eachNum and totalNum settings.
     */
    public TcpLogReport(ProxyContext proxyContext, String fileName) {
        super(proxyContext);
        logPath = fileName;
        String str = MessageFormat.format("eachNum={0} totalNum={1}", settings.getEachNum(), settings.getTotalNum());
        String log = "start tcplog report, " + str;
    }


    @Override
    protected final BaseRequest createUpload(byte[] content, boolean start) {
        String url = proxy.getConfig().getServerConfig().getReportUrl();
        TcpLogRequest req = new TcpLogRequest(url, content);
        // Both outcomes are only logged through proxy, with the server's failure message appended
        // after a fixed prefix.
        req.setCallback(new BaseRequest.UploadCallback() {
            @Override
            public void onSuccess() {
                final String log = "report success";
                proxy.log(log);
            }

            @Override
            public void onFailure(String message) {
                final String log = "report failtrue: " + message;
                proxy.log(log);
            }
        });
        return req;
    }

}
