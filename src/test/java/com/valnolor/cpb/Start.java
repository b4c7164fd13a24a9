package com.valnolor.cpb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the start: launches MainActivity as the launcher would, follows every activity
 * the app starts (handing results back), and takes one command a line on standard input:
 * click ID, type ID TEXT, item ID N, swipe ID X,Y X,Y..., back, wait S, shot FILE, start (launch the app again).
 * After each command it prints the screen. Run by start.sh; not a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private int toasts;
	private int logged;

	@Test
	public void run() throws Exception {
		// a device's storage: mounted, with room for downloads (the app's update)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(getPackage()), -1);
		step();
		print("start");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// once the app has closed, only "start" (the launcher again) goes on
		for (String line; (line = in.readLine()) != null && (!stack.isEmpty() || line.trim().equals("start"));) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			try {
				command(line);
				step();
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			print(line);
		}
		server.stop();
	}

	private static String getPackage() {
		return RuntimeEnvironment.getApplication().getPackageName();
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private void command(String line) throws Exception {
		String[] w = line.split(" ", 3);
		switch (w[0]) {
		case "click":
			view(w[1]).performClick();
			break;
		case "type": {
			View v = view(w[1]);
			EditText e = v instanceof EditText ? (EditText) v : (EditText) first(v, EditText.class);
			e.requestFocus();
			e.setText(w.length > 2 ? w[2] : "");
			e.setSelection(e.getText().length());
			break;
		}
		case "item": {
			// one frame, so that rows of changed data are laid out before the finger comes
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			AdapterView<?> list = (AdapterView<?>) view(w[1]);
			int n = Integer.parseInt(w[2]);
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			tap(list, row.getLeft() + row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
			break;
		}
		case "swipe":
			swipe(view(w[1]), line.substring(line.indexOf(w[1]) + w[1].length()).trim().split("\\s+"));
			break;
		case "back": {
			Dialog d = dialog();
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			if (d != null) {
				d.dispatchKeyEvent(down);
				d.dispatchKeyEvent(up);
			} else {
				top().dispatchKeyEvent(down);
				top().dispatchKeyEvent(up);
			}
			break;
		}
		case "start":
			open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(getPackage()), -1);
			break;
		case "wait": {
			// the first 10 s pass in real time (the app's timers are real threads); the rest is moved
			// on at once on the clocks of the main looper and the server
			long ms = (long) (Double.parseDouble(w[1]) * 1000);
			for (long real = Math.min(ms, 10000); real > 0; real -= 100, ms -= 100) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				step();
			}
			if (ms > 0) {
				server.advance(ms);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			}
			break;
		}
		case "shot":
			shot(w[1]);
			break;
		default:
			throw new IllegalArgumentException("unknown command " + w[0]);
		}
	}

	/** The visible view with the resource id, in the top dialog when one shows. */
	private View view(String name) {
		int id = top().getResources().getIdentifier(name, "id", getPackage());
		if (id == 0) {
			id = top().getResources().getIdentifier(name, "id", "android");
		}
		Dialog d = dialog();
		View v = d != null ? shown(d.getWindow().getDecorView(), id) : null;
		if (v == null) {
			v = shown(top().getWindow().getDecorView(), id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no visible view " + name);
		}
		return v;
	}

	private static View shown(View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View first(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger down and up again at x,y of the view. */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	private static void swipe(View v, String[] points) {
		// a device has drawn the screen before the finger touches it (the lock view lays out its dots when drawn)
		View screen = v.getRootView();
		screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			String[] xy = points[i].split(",");
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private void open(Intent intent, int requestCode) {
		if (intent.getComponent() == null) {
			// another app's screen (the dialer, a browser): shown by the device, not by this app
			System.out.println("  started " + intent.getAction() + " " + intent.getDataString());
			return;
		}
		String name = intent.getComponent().getClassName();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass().getName().equals(name)) {
					while (stack.size() > i + 1) {
						close(stack.size() - 1, false, false);
					}
					if (singleTop(stack.get(i).get(), intent)) {
						stack.get(i).newIntent(intent);
						stack.get(i).resume();
						return;
					}
					close(i, false, false);
					break;
				}
			}
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause();
			}
			stack.add(Robolectric.buildActivity(cls, intent));
			requestCodes.add(requestCode);
			stack.get(stack.size() - 1).setup();
		} catch (ClassNotFoundException e) {
			System.out.println("! no activity " + name);
		}
	}

	private static boolean singleTop(Activity a, Intent intent) {
		try {
			int mode = a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode;
			return mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Closes the activity at index i; a finished one hands its result to the one below. */
	private void close(int i, boolean result, boolean resumeBelow) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		Activity done = c.get();
		c.pause().stop().destroy();
		if (result && requestCode >= 0 && i > 0 && i == stack.size()) {
			shadowOf(stack.get(i - 1).get()).receiveResult(
					new Intent().setClassName(getPackage(), done.getClass().getName()),
					shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
		if (resumeBelow && i == stack.size() && i > 0) {
			stack.get(i - 1).resume();
		}
	}

	/** Runs the app until it is quiet: network answers, started and finished activities. */
	private void step() {
		for (boolean changed = true; changed;) {
			settle();
			changed = false;
			IntentForResult next;
			while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				open(next.intent, next.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing() || stack.get(i).get().isDestroyed()) {
					close(i, true, true);
					changed = true;
					break; // the one below may have started another on the result: open that first
				}
			}
		}
	}

	private void print(String command) {
		System.out.println("> " + command);
		if (stack.isEmpty()) {
			System.out.println("[app closed]");
			return;
		}
		Dialog d = dialog();
		System.out.println("[" + top().getClass().getSimpleName() + (d != null ? " + " + d.getClass().getSimpleName() : "") + "]");
		lines(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), "  ");
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
		for (; logged < events.size(); logged++) {
			System.out.println("  analytics " + events.get(logged).msg);
		}
		System.out.flush();
	}

	private void lines(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				id = "#" + v.getId();
			}
		}
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		if (!id.isEmpty() && !id.equals("content") && !id.startsWith("action_bar") || text != null && text.length() > 0) {
			System.out.println(indent + id + " " + v.getClass().getSimpleName()
					+ (text != null && text.length() > 0 ? " \"" + text.toString().replace("\n", "\\n") + "\"" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lines(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private void shot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawARGB(100, 0, 0, 0);
			canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file);
	}
}
