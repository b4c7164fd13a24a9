/*
 * Uploads a TCP log blob, labelled gzip, to a caller-supplied URL as a multipart form. buildEntity
 * adds text fields that identify the app and device plus an MD5 auth key, then adds the log bytes
 * as the final binary part. handleResponse ignores the reply body and treats any response as
 * success.
 */
package com.albetor.sdk.request;

import com.albetor.sdk.crash.AppInfo;
import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.utils.HashUtils;
import com.albetor.sdk.utils.ReportHandler;
import com.albetor.sdk.utils.XxteaCodec;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class TcpLogRequest extends BaseRequest {
    /**
     * Raw log bytes, sent unchanged as the data of the filename part.
     */
    private final byte[] content;
    private final String url;

    public TcpLogRequest(final String url, final byte[] content) {
        super(TcpLogRequest.class.getSimpleName());
        this.content = content;
        this.url = url;
    }

    @Override
    protected final String getUrl() {
        return url;
    }

    @Override
    protected final void handleResponse(final String content) {
        try {
            if (null != callback) {
                callback.onSuccess();
            }
        } catch (Throwable e) {
            ReportHandler.getInstance().reportError(e);
        }
    }

    @Override
    protected final String getMethod() {
        return "POST";
    }

    @Override
    protected final void handleError(final String error) {
        if (null != callback)
            callback.onFailure(error);
    }

    @Override
    protected final HttpEntity buildEntity() {
        MultipartFormEntity entity = null;
        try {
            // get app info
            ProxyContext context = ProxyContext.getInstance();
            if (context == null) {
                return null;
            }
            AppInfo appInfo = context.getAppInfo();
            DeviceInfo deviceInfo = context.getDeviceInfo();
            final String packageName = appInfo.getPackageName();
            // Milliseconds since the epoch as a decimal string, which also feeds the auth key
            // below.
            final String timestamp = String.valueOf(new Date().getTime());
            String authKey = HashUtils.md5Hex((timestamp + "YOUR_ACCESS_KEY" + packageName).getBytes());
            String imei = XxteaCodec.encrypt(deviceInfo.getDeviceId(), "YOUR_XXTEA_KEY");
            // A HashMap keeps no fixed iteration order, so the order of the text parts in the body
            // is not fixed.
            Map<String, String> map = new HashMap<String, String>();
            map.put("version", "2");
            map.put("packageName", packageName);
            map.put("timestamp", timestamp);
            map.put("authKey", authKey);
            map.put("codec", "gzip");
            map.put("imei", imei);
            map.put("appVersion", appInfo.getVersionName());
            map.put("sdkVersion", Proxy.getVersion());
            map.put("type", "wspx-tcp");
            entity = new MultipartFormEntity();
            for (Map.Entry<String, String> eachEntry : map.entrySet()) {
                entity.addTextPart(eachEntry.getKey(), eachEntry.getValue());
            }
            // Added last because addBinaryPart writes no trailing delimiter; the closing one is
            // appended when the entity's length is read.
            entity.addBinaryPart("filename","tcplog.gzip",this.content,true);
        } catch (Throwable e) {
            // Any failure is reported, and null is returned instead of a partly built form.
            ReportHandler.getInstance().reportError(e);
            entity = null;
        }
        return entity;
    }
}
