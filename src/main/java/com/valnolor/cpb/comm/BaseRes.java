/*
 * Serializable response base whose head carries the result code and message.
 */
package com.valnolor.cpb.comm;

import java.io.Serializable;

/**
 * 服务器返回数据的基类，子类各自声明body
 */
public class BaseRes implements Serializable {
	private static final long serialVersionUID = 1L;
	public Head head;
}
