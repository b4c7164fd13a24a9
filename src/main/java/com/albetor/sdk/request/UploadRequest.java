/*
 * Posts one upload as a multipart form. It sends a fixed set of text fields: protocol version,
 * package name, timestamp, an MD5 auth key, the codec, the encrypted device id, the app and SDK
 * versions, the type and the start flag. Extra fields come from addPart, and the payload is
 * attached as one file part. The form is built only when the request runs, from the running
 * ProxyContext. The outcome goes to the optional UploadCallback.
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

/**
 * 日志上报：一批gzip压缩的访问日志行，start标记启动后的第一批；或上次崩溃的gzip堆栈（wspx-crash）
 */
public class UploadRequest extends BaseRequest {
    private final String url;
    private final byte[] content;
    private final boolean start;
    private final String type;
    private final String fileName;
    /**
     * 附加的文本字段
     */
    private final Map<String, String> parts = new HashMap<String, String>();

    public UploadRequest(final String url, final byte[] content, final boolean start) {
        // The plain constructor is for access log batches: type wspx-access, file name
        // accesslog.gzip.
        this(url, content, start, "wspx-access", "accesslog.gzip");
    }

    public UploadRequest(final String url, final byte[] content, final boolean start, final String type,
            final String fileName) {
        // The name becomes the prefix of error texts, for example "UploadRequest: HTTP 500".
        super(UploadRequest.class.getSimpleName());
        this.url = url;
        this.content = content;
        this.start = start;
        this.type = type;
        this.fileName = fileName;
    }

    /**
     * Must be called before the request runs, because buildEntity reads the parts then. A part
     * with the same name as a standard field replaces that field.
     */
    public final void addPart(final String name, final String value) {
        parts.put(name, value);
    }

    @Override
    protected final String getUrl() {
        return url;
    }

    @Override
    protected final String getMethod() {
        return "POST";
    }

    @Override
    protected final void handleResponse(final String body) {
        if (null != callback) {
            callback.onSuccess();
        }
    }

    @Override
    protected final void handleError(final String error) {
        if (null != callback) {
            callback.onFailure(error);
        }
    }

    @Override
    protected final HttpEntity buildEntity() {
        MultipartFormEntity entity = null;
        try {
            ProxyContext context = ProxyContext.getInstance();
            if (context == null) {
                return null;
            }
            AppInfo appInfo = context.getAppInfo();
            DeviceInfo deviceInfo = context.getDeviceInfo();
            final String packageName = appInfo.getPackageName();
            // Milliseconds since the epoch. The same value goes into the timestamp field and into
            // the auth key.
            final String timestamp = String.valueOf(new Date().getTime());
            Map<String, String> map = new HashMap<String, String>();
            map.put("version", "2");
            map.put("packageName", packageName);
            map.put("timestamp", timestamp);
            // The key hashes the timestamp, the access key and the package name in that order, so
            // it changes with every upload.
            map.put("authKey", HashUtils.md5Hex((timestamp + "YOUR_ACCESS_KEY" + packageName).getBytes()));
            map.put("codec", "gzip");
            // The field named imei carries whatever device id ProxyContext chose, which may be the
            // ANDROID_ID fallback or "".
            map.put("imei", XxteaCodec.encrypt(deviceInfo.getDeviceId(), "YOUR_XXTEA_KEY"));
            map.put("appVersion", appInfo.getVersionName());
            map.put("sdkVersion", Proxy.getVersion());
            map.put("type", type);
            map.put("start", start ? "1" : "0");
            // Extra parts are added last, so they override a standard field with the same name.
            map.putAll(parts);
            entity = new MultipartFormEntity();
            // HashMap order is unspecified, so the order of the text fields in the body can vary.
            for (Map.Entry<String, String> eachEntry : map.entrySet()) {
                entity.addTextPart(eachEntry.getKey(), eachEntry.getValue());
            }
            // The payload is the last part, sent under the form name filename with the
            // constructor's file name.
            entity.addBinaryPart("filename", fileName, content, true);
        } catch (Throwable e) {
            ReportHandler.getInstance().reportError(e);
            entity = null;
        }
        return entity;
    }
}
