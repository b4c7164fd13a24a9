/*
 * Supplies a speed test with the node IPs to probe and the raw request texts to send them.
 */
package com.albetor.sdk.node;

import java.util.List;

/**
 * 测速的节点与请求
 */
public interface RequestSource {

    /**
     * 要测速的节点IP(可修改的列表)
     */
    List<String> getNodeIps();

    /**
     * 发给每个节点的原始HTTP请求
     */
    List<String> buildRequests();

    boolean hasHeaders();
}
