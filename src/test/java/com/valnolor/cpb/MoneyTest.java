package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valnolor.cpb.cpbBalance.AddDrawCashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.Member;
import unnamed.UserPrefs;

public class MoneyTest extends AppTest {
	private Member member;

	@Before
	public void login() {
		member = server.newMember("139" + (10000000 + (int) (Math.random() * 89999999)));
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.commit();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void swipe(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, fromY + (toY - fromY) * i / 3, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test(timeout = 20000)
	public void wheel() {
		AddDrawCashActivity add = Robolectric.setupActivity(AddDrawCashActivity.class);
		settle();
		System.out.println("bank " + text(add, R.id.bank_id) + " / " + text(add, R.id.address_id) + " / " + text(add, R.id.branch_id));
		click(add, R.id.bank_id);
		View wheel = add.findViewById(R.id.wheel_first);
		System.out.println("wheel h " + wheel.getHeight());
		swipe(wheel, 100, 40);
		System.out.println("swiped");
		settle();
		System.out.println("settled " + ((com.valnolor.cpb.wheel.WheelView) wheel).getCurrentItem());
	}
}
