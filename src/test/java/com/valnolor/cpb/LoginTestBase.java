package com.valnolor.cpb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.raltator.android.app.encrypt.JniEncryptI;
import com.valnolor.comm.sqlite.PhoneNumCache;
import com.valnolor.cpb.customview.CEditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.server.Member;
import unnamed.RequestRegistry;
import unnamed.UserPrefs;

/**
 * Steps shared by the login and gesture-lock tests; each test starts as a fresh install.
 */
public abstract class LoginTestBase extends AppTest {

	@Before
	public void freshInstall() {
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.setCurrent("");
		prefs.setSession("");
		prefs.setProductType("");
		prefs.setHeadUrl("");
		prefs.commit();
		PhoneNumCache cache = PhoneNumCache.instance(RuntimeEnvironment.getApplication());
		for (String phone : cache.getAllPhones()) {
			cache.deleteItem(phone);
		}
		RequestRegistry.getInstance().pendingRequests.clear();
	}

	/** Closing the screens stops their timers. */
	@After
	public void closeScreens() {
		System.clearProperty("weibo.uid");
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		opened.clear();
		settle();
	}

	static String newMobile() {
		return "13" + (100000000 + (int) (Math.random() * 899999999));
	}

	/** As the phone fields show it: 3-4-4. */
	static String spaced(String mobile) {
		return mobile.replaceFirst("(\\d{3})(\\d{4})(\\d{4})", "$1 $2 $3");
	}

	static Member member(String payPwd) {
		Member m = server.newMember(newMobile());
		m.payPwd = JniEncryptI.instance().sha256(payPwd);
		return m;
	}

	private static final List<ActivityController<?>> opened = new ArrayList<>();

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
		opened.add(c);
		T a = c.setup().get();
		settle();
		return a;
	}

	/** The fragment on top of the activity's back stack. */
	static Object top(Activity a) {
		FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
	}

	/** Taps the button inside a custom edit field (get / resend the SMS code). */
	static void clickFieldButton(Activity a, int id) {
		((CEditText) find(a, id)).getButton().performClick();
		settle();
	}

	static void typeSmsCode(Activity a, String mobile) {
		type(a, R.id.edit_identify_code, server.smsCode(mobile));
	}

	static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Draws a pattern on the lock view through the dots 0..8 (row by row), as a finger does: the
	 * screen is drawn first, then down on the first dot, moves over the others, up on the last.
	 */
	static void drawPattern(Activity a, int... dots) {
		View v = a.findViewById(R.id.lockview);
		View screen = v.getRootView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		float side = Math.min(v.getWidth(), v.getHeight());
		float left = (v.getWidth() - side) / 2, top = (v.getHeight() - side) / 2 + side % 16 / 2;
		for (int i = 0; i <= dots.length; i++) {
			int d = dots[Math.min(i, dots.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, left + side / 6 * (1 + 2 * (d % 3)), top + side / 6 * (1 + 2 * (d / 3)), 0));
		}
		settle();
	}
}
