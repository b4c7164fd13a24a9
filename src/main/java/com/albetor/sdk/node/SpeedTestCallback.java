package com.albetor.sdk.node;

/**
 * 此类用于测试接口回调
 */
public interface SpeedTestCallback {

    /**
     * 回调当前Node
     */
    public void onComplete();

}
