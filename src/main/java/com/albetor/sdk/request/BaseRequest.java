/*
 * Base of every SDK upload: a Runnable that ProxyContext puts on its request thread. run builds a
 * GET or POST from the subclass hooks, sends it with a fresh HttpClient, and routes exactly one
 * outcome to handleResponse or handleError in the normal case.
 */
package com.albetor.sdk.request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * SDK 上报请求的基类，由ProxyContext在后台线程执行(run)
 */
public abstract class BaseRequest implements Runnable {

    /**
     * Used for both the connect timeout and the socket read timeout, so a slow server can hold the
     * request thread for about 20 s per phase.
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * 上报结果回调
     */
    public interface UploadCallback {
        void onSuccess();

        void onFailure(String error);
    }

    private final String name;

    /**
     * May be null; the subclass hooks must check before calling it.
     */
    protected UploadCallback callback;

    public BaseRequest(String name) {
        this.name = name;
    }

    public final void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public final String getName() {
        return name;
    }

    protected abstract String getUrl();

    protected abstract String getMethod();

    protected abstract HttpEntity buildEntity();

    protected abstract void handleResponse(String body);

    protected abstract void handleError(String error);

    /**
     * 发送请求：HTTP 200 的应答交给handleResponse，其余结果交给handleError
     */
    @Override
    public final void run() {
        // A new client per request, shut down in finally, so its connections are released on
        // success, HTTP error or exception alike.
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
        try {
            HttpUriRequest request;
            // Only the exact string "POST" sends a body; any other method value, including "post",
            // becomes a GET.
            if ("POST".equals(getMethod())) {
                HttpEntity entity = buildEntity();
                // A null entity ends the request without any network call, with an error such as
                // "UploadRequest: no content".
                if (entity == null) {
                    handleError(name + ": no content");
                    return;
                }
                HttpPost post = new HttpPost(getUrl());
                post.setEntity(entity);
                request = post;
            } else {
                request = new HttpGet(getUrl());
            }
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // The body is read fully even when the status is not 200, and a response with no
            // entity gives "". Only status 200 counts as success; for example, 204 gives
            // "UploadRequest: HTTP 204".
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status == 200) {
                handleResponse(body);
            } else {
                handleError(name + ": HTTP " + status);
            }
        } catch (Exception e) {
            // Any Exception from building, sending or reading, including one thrown by
            // buildEntity, becomes an error text of the form "name: exception".
            handleError(name + ": " + e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
