/*
 * Response of the log upload call: BaseRes plus a body whose single name field is read through
 * getName.
 */
package com.valnolor.comm.statistics;

import java.io.Serializable;

import com.valnolor.cpb.comm.BaseRes;

/**
 * uploadLog 的返回：已收到的日志文件名
 */
public class UploadLogRes extends BaseRes {
	private static final long serialVersionUID = 1L;
	public Body body;

	public class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;

		public String getName() {
			return name;
		}
	}
}
