/*
 * Uploads batches of the access log to the report URL taken from the log settings. The base task
 * reads and compresses the new lines; this subclass only names the file to watch and builds the
 * upload request, logging its outcome through the proxy.
 */
package com.albetor.sdk.crash;

import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.request.BaseRequest;
import com.albetor.sdk.request.UploadRequest;

public final class AccessLogReporter extends ReportTask {

	private final String label = "";

	public AccessLogReporter(ProxyContext proxy) {
		super(proxy);
		logPath = proxy.getLogFiles().getAccessLogPath();
	}

	@Override
	protected final BaseRequest createUpload(byte[] content, boolean start) {
		String url = proxy.getConfig().getLogSettings().getReportUrl();
		// The start flag is true only for the first batch sent after each start().
		UploadRequest upload = new UploadRequest(url, content, start);
		upload.setCallback(new BaseRequest.UploadCallback() {
			@Override
			public final void onSuccess() {
				proxy.log("report success");
			}

			@Override
			public final void onFailure(String error) {
				proxy.log("report failtrue: " + error);
			}
		});
		return upload;
	}
}
