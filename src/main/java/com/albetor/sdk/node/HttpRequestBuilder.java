/*
 * Turns a map of request path to auth token into raw HTTP/1.1 GET request texts, one per entry,
 * and hands out the node IP list those requests will be sent to. The constructor stores the
 * caller's own list and map rather than copies.
 */
package com.albetor.sdk.node;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 此类用于创建握手协议
 */
public final class HttpRequestBuilder implements RequestSource {

    /**
     * getNodeIps hands out this list itself, so additions by callers, as in SpeedTestTask,
     * change it here too.
     */
    private final List<String> nodeIps;

    private final Map<String, String> headers;

    public HttpRequestBuilder(List<String> nodeIps, Map<String, String> headers) {
        this.nodeIps = nodeIps;
        this.headers = headers;
    }

    @Override
    public final List<String> getNodeIps() {
        return nodeIps;
    }

    @Override
    public final List<String> buildRequests() {
        // Order follows the map's iteration order. Example: "/ping" with "abc" gives "GET /ping
        // HTTP/1.1", "X-MAA-Auth: abc", the two fixed headers, then an empty line that ends the
        // header block. A null token gives an empty X-MAA-Auth value. A null map throws here, so
        // hasHeaders is checked first.
        List<String> requests = new ArrayList<String>();
        Set<Entry<String, String>> entrys = headers.entrySet();
        for (Entry<String, String> entry : entrys) {
            String url = entry.getKey();
            String auth = entry.getValue();
            StringBuffer buffer = new StringBuffer();
            buffer.append(MessageFormat.format("GET {0} HTTP/1.1\r\n", url)).append(
                    MessageFormat.format("X-MAA-Auth: {0}\r\n", auth == null ? "" : auth))
                    .append("Cache-Control: no-cache\r\n")
                    .append("Accept: */*\r\n")
                    .append("\r\n");
            requests.add(buffer.toString());
        }
        return requests;
    }

    @Override
    public final boolean hasHeaders() {
        return headers != null && !headers.isEmpty();
    }

}
