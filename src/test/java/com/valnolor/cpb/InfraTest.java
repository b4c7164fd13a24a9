package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.albetor.sdk.proxy.ProxyContext;
import com.google.gson.JsonObject;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.cpbEarnings.CpbEarnings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.Permission;
import java.util.HashMap;
import java.util.List;

import stub.server.Member;
import stub.server.SdkOps;
import unnamed.CrashHandler;
import unnamed.ErrorReporter;
import unnamed.NetworkRequestManager;
import unnamed.UiUtil;
import unnamed.UserPrefs;

/**
 * Logs, crashes, analytics, the monitoring SDK and head images, from the app's start.
 */
public class InfraTest extends AppTest {

	private static SdkOps sdk() {
		return SdkOps.of(server);
	}

	/** Waits (up to s seconds) for a condition that background threads fulfil. */
	static boolean await(int s, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < s * 20 && !done.getAsBoolean(); i++) {
			settle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	/** A crash as the runtime hands it to the default handler; the process exit is refused here. */
	@SuppressWarnings("removal")
	private static void crash(Throwable t) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
	}

	// An error-log line and a crash record written in one run are uploaded at the next start
	@Test(timeout = 60000)
	public void errorLogAndCrashUploadedAtStart() {
		String message = "测试错误 " + System.nanoTime();
		ErrorReporter.logError(message);
		crash(new IllegalStateException("测试崩溃"));
		assertTrue(CrashHandler.listLogFiles().length > 0);

		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(await(10, () -> CrashHandler.listLogFiles().length == 0));

		boolean error = false, crash = false;
		for (JsonObject r : sdk().logRecords()) {
			String detail = r.get("detail").getAsString();
			error |= detail.equals(message);
			crash |= detail.contains("IllegalStateException: 测试崩溃");
		}
		assertTrue(error && crash);
	}

	// A click the app tracks reaches the analytics stand-in
	@Test(timeout = 30000)
	public void analyticsEventLogged() {
		CpbEarnings earnings = Robolectric.buildActivity(CpbEarnings.class).setup().get();
		settle();
		click(earnings, R.id.onCpbExtractid);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			logged |= item.msg.contains("CPB_earnings");
		}
		assertTrue(logged);
	}

	// The start runs the SDK: speed test and best node, TCP and access logs uploaded in batches
	@Test(timeout = 60000)
	public void sdkStartedFromMainActivity() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ProxyContext proxy = ProxyContext.getInstance();
		assertNotNull(proxy);
		assertTrue(await(20, () -> "127.0.0.1".equals(proxy.getBestNode())));
		// the speed test's report: the configured node, answered, also what the destination host resolves to
		JsonObject node = null;
		for (SdkOps.NodeReport r : sdk().nodeReports) {
			JsonObject first = r.nodes.get(0).getAsJsonObject();
			node = node == null && "127.0.0.1".equals(first.get("ip").getAsString()) ? first : node;
		}
		assertEquals(200, node.get("statusCode").getAsInt());
		assertTrue(node.get("fromDns").getAsBoolean());

		// the app's API calls go through the instrumentation into both logs, which go up in batches
		int tcp = sdk().batches("wspx-tcp").size();
		for (int i = 0; i < 5; i++) {
			HashMap<String, String> params = App.instance().postParams();
			params.put("operationType", "getSalt");
			new NetworkRequestManager((key, result, status, tag) -> { }).requestTyped(
					App.instance().getString(R.string.service_platform), "getSalt", params, BaseRes.class, null);
			settle();
		}
		assertTrue(await(10, () -> sdk().batches("wspx-tcp").size() > tcp));
		List<SdkOps.LogBatch> batches = sdk().batches("wspx-tcp");
		assertEquals(5, batches.get(batches.size() - 1).lines.size());
		assertTrue(batches.get(batches.size() - 1).lines.get(4).contains("127.0.0.1:" + java.net.URI.create(server.url()).getPort()));
		assertTrue(await(10, () -> !sdk().batches("wspx-access").isEmpty()));
		assertTrue(sdk().batches("wspx-access").get(0).start);
	}

	// The member's head image is fetched once, then read from the cache
	@Test(timeout = 30000)
	public void headImageFetchedOnceThenCached() {
		Member m = server.newMember("138" + (10000000 + (int) (Math.random() * 89999999)));
		String url = SdkOps.headUrl(server, m);
		Context app = RuntimeEnvironment.getApplication();
		UserPrefs.getInstance(app).setHeadUrl(url);
		UserPrefs.getInstance(app).commit();

		ImageView first = new ImageView(app);
		UiUtil.loadUserHead(first);
		assertTrue(await(10, () -> first.getDrawable() instanceof BitmapDrawable));
		ImageView second = new ImageView(app);
		UiUtil.loadUserHead(second);
		settle();
		assertTrue(second.getDrawable() instanceof BitmapDrawable);
		assertEquals(1, sdk().headFetches("/head/" + m.memberId + ".png"));
		File cached = new File(app.getCacheDir(), unnamed.BitmapCache.hashKey(url));
		assertTrue(cached.exists());
	}
}
