/*
 * Downloads an install package and hands it to the system installer while showing progress. The
 * dialog has to be shown first, because onCreate finds the progress bar and text that the task
 * updates. setLoaderValue has to supply the URL before check starts the AsyncTask. The task
 * streams the file on a background thread and publishes percentages to the UI thread.
 * onPostExecute then either opens the installer and dismisses the dialog or shows the failure
 * text.
 */
package com.valnolor.cpb.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnolor.cpb.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载框：把安装包下载到存储卡并显示进度，完成后打开安装界面。
 */
public class CLoadDialog extends Dialog {

	private Activity activity;

	private String apkUrl;

	private ProgressBar progressBar;

	private TextView loadText;

	public CLoadDialog(Activity activity) {
		super(activity, R.style.dialog);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_load_dialog);
		progressBar = (ProgressBar) findViewById(R.id.load_progress);
		loadText = (TextView) findViewById(R.id.load_text);
	}

	public void setLoaderValue(Activity activity, String apkUrl) {
		this.activity = activity;
		this.apkUrl = apkUrl;
	}

	/**
	 * 存储卡剩余空间（字节），没有存储卡时为0
	 */
	public long getSDSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	/**
	 * 开始下载
	 */
	public void check() {
		new DownloadTask().execute(apkUrl);
	}

	/**
	 * Close failures are ignored because this runs only in finally, after the result is already
	 * decided.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... urls) {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				// This is -1 when the server sends no length; progress then stays at 0.
				int total = conn.getContentLength();
				// The file name is fixed, so each download replaces the previous file in the app's
				// external downloads directory.
				File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cpb.apk");
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long done = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					// Uses long arithmetic: 500,000 of 2,000,000 bytes gives 25.
					publishProgress(total > 0 ? (int) (done * 100 / total) : 0);
				}
				// Closing here lets a failed flush or close count as a failed download; the
				// finally block covers exits that throw.
				out.close();
				in.close();
				return file;
			} catch (Exception e) {
				return null;
			} finally {
				closeQuietly(out);
				closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
			loadText.setText(activity.getString(R.string.loading_percent, values[0]));
		}

		@Override
		protected void onPostExecute(File file) {
			if (file != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					activity.startActivity(intent);
					dismiss();
					return;
				} catch (RuntimeException e) {
					// 系统不能直接打开安装包，按失败提示
				}
			}
			loadText.setText(activity.getString(R.string.load_fail));
			// After a failure the dialog becomes cancelable, so the user can dismiss it.
			setCancelable(true);
		}
	}
}
