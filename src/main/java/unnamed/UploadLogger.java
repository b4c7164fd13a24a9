/*
 * Uploads crash log files one at a time and deletes each one after the server accepts it. The
 * constructor takes a snapshot of the files CrashHandler lists. upload starts a chain in which
 * each success callback deletes the log, drops the head of pendingFiles and uploads the next file.
 * A failure stops the chain and leaves the remaining files in the list, so a later upload call
 * starts again from the same file.
 */
package unnamed;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.comm.statistics.UploadLogRes;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadLogger {

	ArrayList<File> pendingFiles;
	
	public UploadLogger() {
		pendingFiles = new ArrayList<File>();
		File[] listLogFiles = CrashHandler.listLogFiles();
		if (listLogFiles != null && listLogFiles.length > 0)
			for (int i = 0; i < listLogFiles.length; i++) {
				pendingFiles.add(listLogFiles[i]);
			}
	}

	private void uploadLog(String name, String value) {
		// An empty log sends no request; it is removed here and the chain moves on to the next file.
		if (value.length() == 0) {
			CrashHandler.deleteLog(name);
			pendingFiles.remove(0);
			uploadFirstLog();
			return;
		}

		NetworkRequestManager networkRequestManager = new NetworkRequestManager(
				new UploadCallback());
		// The request carries the operation type, the log text and the file name. The callback
		// uses the name echoed back in the response body to pick the file to delete.
		HashMap<String, String> params = App.instance().postParams();
		params.put("operationType",
				RequestInfo.UPLOAD_LOG.getOperationType());
		params.put("value", value);
		params.put("name", name);
		networkRequestManager
				.requestTyped(App.instance()
						.getString(R.string.service_platform),
						RequestInfo.UPLOAD_LOG.getOperationType(),
						params, UploadLogRes.class, null);
	}

	private void uploadFirstLog() {
		if (pendingFiles.size() <= 0)
			return;
		File f = pendingFiles.get(0);
		String value = CrashHandler.readLog(f.getName());
		uploadLog(f.getName(), value);
	}

	public class UploadCallback implements NetworkRequestManager.Callback {

		@Override
		public void callBack(String operationType,
				Object response, int statusCode, String contextTag) {
			UploadLogRes ulr = (UploadLogRes) response;
			switch (statusCode) {
			case 0:
				// Only one request is outstanding at a time, so the head of pendingFiles is the
				// file this response answers.
				if (ulr.head.code == NetworkResultInfo.SUCCESS
						.getValue()) {
					// 上报成功，删除log文件，继续上报下一条异常
					String name = ulr.body.getName();
					CrashHandler.deleteLog(name);
					pendingFiles.remove(0);
					uploadFirstLog();
				}
				break;
			default:
				break;
			}
		}
	}

	public void upload() {
		uploadFirstLog();
	}
}
