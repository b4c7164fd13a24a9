/*
 * Response header holding a numeric result code, a message, and the server time kept as text.
 */
package com.valnolor.cpb.comm;

import java.io.Serializable;

/**
 * 返回数据的头：结果码、消息、服务器时间(毫秒)
 */
public class Head implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String msg;
	public String serverTime;
}
