package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albetor.sdk.crash.CrashLog;
import com.albetor.sdk.crash.TcpLogReport;
import com.albetor.sdk.node.NodeInfo;
import com.albetor.sdk.node.Probe;
import com.albetor.sdk.node.SpeedTester;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.request.BaseRequest;
import com.albetor.sdk.request.NodeListRequest;
import com.albetor.sdk.utils.CrashReporter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.SdkOps;

/**
 * The rules the SDK's jobs rest on: log batches, the probe's status line, the best node, the crash file.
 */
public class InfraRulesTest extends AppTest {

	private ProxyContext proxy;

	@Before
	public void startSdk() {
		Proxy.start(RuntimeEnvironment.getApplication());
		proxy = ProxyContext.getInstance();
		settle();
	}

	/** The uploaded TCP log lines that start with the tag, in upload order. */
	private static List<String> uploaded(String tag) {
		List<String> lines = new ArrayList<String>();
		for (SdkOps.LogBatch batch : SdkOps.of(server).batches("wspx-tcp")) {
			assertEquals(5, batch.lines.size());
			for (String line : batch.lines) {
				if (line.startsWith(tag)) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	/** Appends numbered lines to a TCP log file. */
	private static void append(File log, String tag, int from, int to) throws IOException {
		FileWriter out = new FileWriter(log, true);
		for (int i = from; i <= to; i++) {
			out.write(tag + " " + i + "\n");
		}
		out.close();
	}

	@Test(timeout = 60000)
	public void tcpLogGoesUpInFullBatchesOnly() throws Exception {
		String tag = "batch" + System.nanoTime();
		File log = File.createTempFile("tcp", ".log");
		append(log, tag, 0, 0); // there before the start: not reported
		TcpLogReport report = new TcpLogReport(proxy, log.getPath());
		report.start();
		append(log, tag, 1, 7);
		assertTrue(InfraTest.await(10, () -> uploaded(tag).size() == 5));
		// two lines short of a batch wait for more lines, over several ticks
		Thread.sleep(4500);
		assertEquals(5, uploaded(tag).size());
		append(log, tag, 8, 10);
		assertTrue(InfraTest.await(10, () -> uploaded(tag).size() == 10));
		report.stop();
		assertEquals(tag + " 1", uploaded(tag).get(0));
		assertEquals(tag + " 6", uploaded(tag).get(5));
	}

	private static int status(String response) throws Exception {
		Probe probe = new Probe("10.0.0.1");
		probe.markStarted();
		probe.onResponse(response.getBytes());
		return probe.getResult().toJson().getInt("statusCode");
	}

	@Test
	public void probeTakesTheCodeOfTheStatusLine() throws Exception {
		assertEquals(200, status("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n"));
		assertEquals(403, status("HTTP/1.0 403 Forbidden\r\n"));
		assertEquals(-1, status("HTTP/1.1 200\r\n"));
		assertEquals(-1, status("HTTP/1.1 200 OK"));
		assertEquals(-1, status("HTTP/1.1 abc OK\r\n"));
	}

	@Test(timeout = 60000)
	public void speedTestMeasuresEveryNode() throws Exception {
		// nothing listens on port 80 of 127.0.0.2, the node on 127.0.0.1 answers
		String payload = "GET " + SdkOps.PROBE_PATH + " HTTP/1.1\r\nX-MAA-Auth: t\r\n\r\n";
		List<NodeInfo> results = new SpeedTester(Arrays.asList("127.0.0.1", "127.0.0.2"), payload).measure();
		assertEquals(2, results.size());
		JSONObject answered = results.get(0).toJson(), refused = results.get(1).toJson();
		assertEquals(200, answered.getInt("statusCode"));
		assertEquals("127.0.0.2", refused.getString("ip"));
		assertEquals(-1, refused.getInt("statusCode"));
	}

	private static NodeInfo node(String ip, int status, int ms) {
		NodeInfo n = new NodeInfo();
		n.setIp(ip);
		n.setStatusCode(status);
		n.setResponseTime(ms);
		return n;
	}

	/** Reports the nodes as the speed test does; the node it would set as best (null on failure). */
	private static String report(NodeInfo... nodes) {
		final NodeListRequest request = new NodeListRequest(Arrays.asList(nodes));
		final String[] best = {"none"};
		request.setCallback(new BaseRequest.UploadCallback() {
			@Override
			public void onSuccess() {
				best[0] = request.getNode();
			}

			@Override
			public void onFailure(String error) {
				best[0] = null;
			}
		});
		request.run();
		return best[0];
	}

	@Test(timeout = 30000)
	public void bestNodeIsTheFastestThatAnswered() {
		assertEquals("10.0.0.2", report(node("10.0.0.1", 200, 40), node("10.0.0.2", 200, 15), node("10.0.0.3", -1, 5)));
		assertNull(report(node("10.0.0.1", -1, 20000), node("10.0.0.4", 403, 10)));
	}

	/** A crash the SDK saved goes to the report server at the SDK's next start; the file goes once sent. */
	@Test(timeout = 60000)
	public void savedCrashReportedAtTheNextStart() throws Exception {
		// a run of the app's process (the SDK of an earlier test may have its files elsewhere), then the next
		Field instance = ProxyContext.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Proxy.start(RuntimeEnvironment.getApplication());
		String inner = "内层 " + System.nanoTime();
		CrashReporter.getInstance().saveError(new RuntimeException("外层", new IllegalStateException(inner)));
		File crash = new File(ProxyContext.getInstance().getLogFiles().getCrashPath());
		instance.set(null, null);
		Proxy.start(RuntimeEnvironment.getApplication());
		try {
			assertTrue(InfraTest.await(10, () -> !crash.exists()));
			boolean reported = false;
			for (SdkOps.LogBatch batch : SdkOps.of(server).batches(SdkOps.CRASH)) {
				reported |= batch.lines.contains("Caused by: java.lang.IllegalStateException: " + inner);
			}
			assertTrue(reported);
		} finally {
			// the other tests go on with the SDK they started
			instance.set(null, proxy);
		}
	}

	@Test
	public void sdkCrashFileGivesTheLastCause() {
		CrashReporter.getInstance().saveError(new RuntimeException("外层", new IllegalStateException("内层")));
		String path = proxy.getLogFiles().getCrashPath();
		CrashLog crash = CrashLog.load(path);
		new File(path).delete();
		assertEquals("Caused by: java.lang.IllegalStateException: 内层", crash.getCauseLine());
		assertFalse(crash.isFromApp());
	}
}
