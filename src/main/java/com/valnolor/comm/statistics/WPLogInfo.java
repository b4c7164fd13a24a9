/*
 * Plain public-field record for one log entry: level, time, source and detail, plus a nested
 * ClientInfo of device, memory, network, session and version values. Every value, including
 * numbers and flags, is held as a string.
 */
package com.valnolor.comm.statistics;

/**
 * 错误日志的一条记录，以json写入日志文件
 */
public class WPLogInfo {
	public String level;
	public String happenTime;
	public String source;
	public String detail;
	public ClientInfo clientInfo;

	public static class ClientInfo {
		public String cpuFrequency;
		public String cpuModel;
		public String sessionId;
		public String deviceBrand;
		public String deviceType;
		public String deviceNetworkType;
		public String deviceNetworkIsisAvailable;
		public String freeMemory;
		public String usedMemory;
		public String room;
		public String clientVersion;
	}
}
