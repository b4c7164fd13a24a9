/*
 * Reports the device, the app and the known node list to the auth server, then reads back the node
 * the server names. buildEntity assembles a JSON body with some values XXTEA-encrypted and an MD5
 * auth key. handleResponse decrypts the reply, stores the node for getNode and tells the callback
 * whether it worked. getNode returns null until a successful response has been handled.
 */
package com.albetor.sdk.request;

import com.albetor.sdk.crash.AppInfo;
import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.node.NodeInfo;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.utils.AppConfig;
import com.albetor.sdk.utils.HashUtils;
import com.albetor.sdk.utils.ReportHandler;
import com.albetor.sdk.utils.XxteaCodec;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request that reports current device info and retrieves back the best node
 * to connect
 */
public class NodeListRequest extends BaseRequest {
    /**
     * May be null, in which case the nodeInfoList field is left out of the request.
     */
    private final List<NodeInfo> nodes;
    private String node;

    public NodeListRequest(final List<NodeInfo> nodes) {
        super(NodeListRequest.class.getSimpleName());
        this.nodes = nodes;
    }

    @Override
    protected final String getUrl() {
        return AppConfig.authUrl + "/frontoffice/reportNodeList";
    }

    /**
     * Success needs both success true and a node field; a true reply without node counts as a
     * failure with a null message.
     */
    @Override
    protected final void handleResponse(final String content) {
        boolean success = false;
        String errorMsg = null;
        try {
            // The reply body is XXTEA ciphertext under the same key used for the request fields.
            String humanReadableResponse = XxteaCodec.decrypt(content, "YOUR_XXTEA_KEY");
            JSONObject responseJson = new JSONObject(humanReadableResponse);
            if (responseJson.has("success")) {
                success = responseJson.getBoolean("success");
            }
            if (success) {
                if (!responseJson.has("node")) {
                    success = false;
                } else {
                    node = responseJson.getString("node");
                }
            } else {
                if (responseJson.has("errorMsg")) {
                    errorMsg = responseJson.getString("errorMsg");
                }
            }
        } catch (Throwable e) {
            // Any decryption or parsing error is reported and turned into a failure, so the
            // callback is still notified.
            ReportHandler.getInstance().reportError(e);
            success = false;
        }
        if (null != callback) {
            if (success)
                callback.onSuccess();
            else
                callback.onFailure(errorMsg);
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
        try {
            JSONObject json;
            // get app info
            final ProxyContext context = ProxyContext.getInstance();
            // Without a proxy context there is nothing to report, and null is returned instead of
            // a body.
            if (context == null) {
                return null;
            }
            AppInfo appInfo = context.getAppInfo();
            DeviceInfo deviceInfo = context.getDeviceInfo();
            final String sdkVersion = Proxy.getVersion();
            final String packageName = appInfo.getPackageName();
            final String timestamp = com.albetor.sdk.utils.DeviceInfo.getFormattedTime();
            // authKey is the MD5 hex of timestamp, access key and package name concatenated in
            // that order; timestamp and packageName are also sent in plain text.
            String authKey = HashUtils.md5Hex((timestamp + "YOUR_ACCESS_KEY" + packageName).getBytes());
            String networkType = context.getNetworkInfo().getNetworkType();
            String carrier = context.getSimOperator();
            String imei = XxteaCodec.encrypt(deviceInfo.getDeviceId(), "YOUR_XXTEA_KEY");
            String imsi = XxteaCodec.encrypt(deviceInfo.getLanguage(), "YOUR_XXTEA_KEY");
            json = new JSONObject();
            json.put("version", 2);
            json.put("imei", imei);
            json.put("packageName", packageName);
            json.put("timestamp", timestamp);
            json.put("authKey", authKey);
            json.put("sdkVersion", sdkVersion);
            json.put("platform", deviceInfo.getBrandModel());
            json.put("appVersion", appInfo.getVersionName());
            json.put("networkType", networkType);
            json.put("carrier", carrier);
            json.put("imsi", imsi);
            // Each node is serialized with toJson into one JSON array, and the array's string form
            // is encrypted as a single value.
            if (nodes != null) {
                JSONArray array = new JSONArray();
                for (NodeInfo node : nodes) {
                    array.put(node.toJson());
                }
                String nodeInfoListRaw = array.toString();
                String nodeInfoList = XxteaCodec.encrypt(nodeInfoListRaw, "YOUR_XXTEA_KEY");
                json.put("nodeInfoList", nodeInfoList);
            }
            return new StringEntity(json.toString(), "UTF-8");
        } catch (Throwable e) {
            // Any failure while collecting device data is reported, and no entity is produced.
            ReportHandler.getInstance().reportError(e);
            return null;
        }
    }

    public final String getNode() {
        return node;
    }
}
