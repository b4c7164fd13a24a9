package com.valnolor.cpb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.TradeServer;

/**
 * Base of the app's tests: one server replacement per JVM, and the steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static TradeServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = TradeServer.start();
		}
	}

	// one at a time, as AsyncTask.execute runs them on a device (SERIAL_EXECUTOR)
	private static final ExecutorService pool = Executors.newSingleThreadExecutor();
	private static final AtomicInteger running = new AtomicInteger();

	/** Background work of AsyncTasks runs on real threads, counted so that settle() can wait for it. */
	@Before
	public void countTasks() {
		trackTasks();
	}

	/** The device is on Wi-Fi, where the app uploads its logs at start. */
	@Before
	public void connectWifi() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void trackTasks() {
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					r.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/** Runs the main looper until no background task is left and nothing is left to run. */
	public static void settle() {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (running.get() == 0) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The view with the id in the top dialog when one shows, else in the activity. */
	public static View find(Activity a, int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d != null && d.isShowing() ? d.findViewById(id) : null;
		return v != null ? v : a.findViewById(id);
	}

	public static void click(Activity a, int id) {
		find(a, id).performClick();
		settle();
	}

	/** Types into an EditText, or into the EditText inside a custom edit view. */
	public static void type(Activity a, int id, String text) {
		View v = find(a, id);
		EditText e = v instanceof EditText ? (EditText) v : (EditText) v.findViewById(R.id.editText);
		e.setText(text);
		settle();
	}
}
