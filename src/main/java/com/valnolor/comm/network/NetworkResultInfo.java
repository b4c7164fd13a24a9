/*
 * Names the server result codes the client checks: 100 for success and 1002 for a timed-out
 * session.
 */
package com.valnolor.comm.network;

/**
 * 服务器返回的结果码
 */
public enum NetworkResultInfo {
	SUCCESS(100), SESSION_TIMEOUT(1002);

	private int value;

	private NetworkResultInfo(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
