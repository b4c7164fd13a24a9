/*
 * Tails a log file and uploads newly appended lines through the proxy, in gzip-compressed batches,
 * on a repeating schedule. start() records the file's current end so that only lines written
 * afterwards are sent, then registers this task. On each run, reportBatch picks a batch size and
 * has the inner buffer read whole lines from the saved offset. It then hands the compressed text
 * to the subclass's createUpload. The offset, the pending lines and the count of sent lines
 * persist between runs.
 */
package com.albetor.sdk.crash;

import com.albetor.sdk.config.LogSettings;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.request.BaseRequest;
import com.albetor.sdk.schedule.PeriodicTask;
import com.albetor.sdk.schedule.ScheduledTask;
import com.albetor.sdk.utils.FileUtils;
import com.albetor.sdk.utils.ReportHandler;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class ReportTask extends PeriodicTask {

	private static final String TAG = "";

	private ScheduledTask scheduledTask;

	private final LogBuffer buffer;

	protected final ProxyContext proxy;

	protected LogSettings settings;

	protected String logPath;

	/**
	 * Lines already sent since the last start; this drives the start flag and the remaining quota
	 * in non-continuous mode.
	 */
	private int reportedCount = 0;

	public ReportTask(ProxyContext proxy) {
		super();
		this.proxy = proxy;
		this.settings = proxy.getConfig().getLogSettings();
		this.buffer = new LogBuffer();
	}

	public final void start() {
		reportedCount = 0;
		buffer.markFileEnd();
		// Cancelling any earlier schedule first keeps only one registration of this task.
		stop();
		scheduledTask = proxy.schedule(this);
	}

	public final void stop() {
		if (scheduledTask != null) {
			scheduledTask.cancel();
			scheduledTask = null;
		}
	}

	private boolean isIdle() {
		return scheduledTask == null;
	}

	@Override
	protected final void reportBatch() {
		try {
			int batchSize = computeBatchSize();
			if (batchSize == 0) {
				stop();
			} else {
				// A partial batch stays in the buffer while the offset moves on, so later runs
				// keep adding to it until it fills.
				if (buffer.readBatch(batchSize)) {
					byte[] content = buffer.gzipContent();
					// Clearing happens before the null check, so a batch whose compression failed
					// is dropped and the sent count is not advanced.
					buffer.clear();

					if (content != null) {
						boolean start = (reportedCount == 0);
						BaseRequest upload = createUpload(content, start);
						proxy.send(upload);
						reportedCount = reportedCount + batchSize;
					}
				}
			}
		} catch (Throwable tr) {
			ReportHandler.getInstance().handle(tr);
		}
	}

	@Override
	protected final long getInitialDelay() {
		return 0;
	}

	@Override
	protected final long getInterval() {
		return 2000;
	}

	/**
	 * Example, non-continuous with eachNum 50 and totalNum 120: batches of 50, 50, then 20, then
	 * 0, which stops the task; in continuous mode every batch is eachNum.
	 */
	private int computeBatchSize() {
		int maxNum = settings.getEachNum();
		int totalNum = settings.getTotalNum();
		int batchSize = maxNum;
		if (! settings.isContinuous()) {
			// 不连续发送
			totalNum = totalNum - reportedCount;
			if (totalNum <= maxNum) {
				// 最后一个小包
				batchSize = totalNum;
			}
		}
		return batchSize;
	}

	protected abstract BaseRequest createUpload(byte[] content, boolean start);

	private final class LogBuffer {
		private long filePosition = 0;

		private int lineCount = 0;

		private final StringBuffer content = new StringBuffer();

		/**
		 * If the file cannot be opened, the previous offset is kept; pending lines are discarded
		 * either way.
		 */
		public final void markFileEnd() {
			try {
				RandomAccessFile raf = null;
				raf = new RandomAccessFile(logPath, "r");
				filePosition = raf.length();
				raf.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

			clear();
		}

		public final boolean readBatch(int batchSize) {
			boolean readFull = false;

			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(logPath, "r");

				// seek to last seek position
				raf.seek(filePosition);

				String lineStr = null;
				// The limit counts lines already held from earlier partial reads, not only those
				// read in this call.
				while (lineCount < batchSize && (lineStr = raf.readLine()) != null) {
					long lineEnd = raf.getFilePointer();
					if (lineEnd == raf.length()) {
						// A last line without its newline is still being written; read it next time.
						raf.seek(lineEnd - 1);
						if (raf.read() != '\n') {
							break;
						}
					}
					content.append(lineStr + "\n");
					// 考虑0x0d0a才是"\r\n"
					filePosition = lineEnd;
					lineCount++;
				}

				// An I/O exception skips this check, so an error yields false while the lines read
				// so far stay buffered.
				if (lineCount == batchSize) {
					readFull = true;
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
					}
				}
			}

			return readFull;
		}

		public final void clear() {
			lineCount = 0;
			content.delete(0, content.length());
		}

		/**
		 * Returns null when compression throws; getBytes uses the platform default charset.
		 */
		public final byte[] gzipContent() {
			byte[] gzipped = null;
			try {
				gzipped = FileUtils.gzip(content.toString().getBytes());
			} catch (Exception e) {
			}
			return gzipped;
		}
	}
}
