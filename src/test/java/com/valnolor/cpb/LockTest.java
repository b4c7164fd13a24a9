package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltator.android.app.encrypt.PasswordEncrypt;
import com.valnolor.cpb.account.MyAccountDetaileActivity;
import com.valnolor.cpb.loadingUpdate.LoadingUPdateActivity;
import com.valnolor.cpb.lock.LockPatternActivity;
import com.valnolor.cpb.transaction.NavigationActivity;
import com.valnolor.cpb.transaction.ProductList;
import com.valnolor.cpb.user.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Member;
import unnamed.LockPrefs;
import unnamed.UiUtil;
import unnamed.UserPrefs;

/**
 * Start routing, guide pages and the gesture lock.
 */
public class LockTest extends LoginTestBase {
	private static final int[] PATTERN = {0, 1, 2, 5};
	private Member member;
	private UserPrefs prefs;

	/** A member logged in on this device with the gesture 0-1-2-5 set and on. */
	@Before
	public void loggedInWithGesture() {
		member = member("abc135");
		prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.commit();
		PasswordEncrypt.saveInfo(member.memberId, "0 1 2 5", "1", "0");
	}

	private static String startedBy(Activity a) {
		return nextStarted(a).getComponent().getClassName();
	}

	private static String shown(Activity a) {
		return ((TextView) a.findViewById(R.id.text_display_lockpattern)).getText().toString();
	}

	private static LockPatternActivity unlockScreen() {
		return start(LockPatternActivity.class, new Intent());
	}

	/** Unlocking waits for the session check, polled every 100 ms. */
	private static void waitForSessionCheck(Activity a) throws InterruptedException {
		for (int i = 0; i < 50 && !a.isFinishing() && shadowOf(a).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			settle();
		}
	}

	/** Gesture off → log in; product chosen → trading shell; first run → guide; else → product list. */
	@Test
	public void mainActivityRoutes() {
		prefs.setProductType("YP");
		prefs.commit();
		assertEquals(NavigationActivity.class.getName(), startedBy(start(MainActivity.class, new Intent())));
		assertEquals("true", UiUtil.getCheckstandValue("islock"));

		prefs.setProductType("");
		prefs.commit();
		assertEquals(LoadingUPdateActivity.class.getName(), startedBy(start(MainActivity.class, new Intent())));
		UiUtil.saveCheckstandValue("isloadingOrderPageShow", "1");
		assertEquals(ProductList.class.getName(), startedBy(start(MainActivity.class, new Intent())));

		PasswordEncrypt.closeGesture();
		assertEquals(LoginActivity.class.getName(), startedBy(start(MainActivity.class, new Intent())));
	}

	/** Three guide pages with dots; the last page's button opens the product list and is not shown again. */
	@Test
	public void guidePages() {
		LoadingUPdateActivity a = start(LoadingUPdateActivity.class, new Intent());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		settle();
		assertTrue(((RadioButton) a.findViewById(R.id.loading3)).isChecked());
		click(a, R.id.button);
		assertEquals(ProductList.class.getName(), startedBy(a));
		assertEquals("1", UiUtil.getCheckstandValue("isloadingOrderPageShow"));
		assertTrue(a.isFinishing());
	}

	/** At least four dots, drawn twice the same; then it is kept for the member and on. */
	@Test
	public void setTheGesture() {
		prefs.setCurrent("");
		prefs.commit();
		LockPatternActivity a = start(LockPatternActivity.class, new Intent().putExtra("isSet", true)
				.putExtra("memId", member.memberId).putExtra("serverTime", "1"));
		drawPattern(a, 0, 4, 8);
		assertEquals("最少连接四个点，请重新绘制", shown(a));
		drawPattern(a, 6, 7, 8, 5);
		assertEquals("再次绘制解锁图案", shown(a));
		drawPattern(a, 6, 7, 8, 4);
		assertEquals("与上一次绘制不一致，请重新绘制", shown(a));
		drawPattern(a, 6, 7, 8, 5);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(480, prefs.getCurrent().length());
		assertTrue(PasswordEncrypt.checkGesture("6 7 8 5"));
		assertFalse(PasswordEncrypt.checkGesture("0 1 2 5"));
		assertTrue(PasswordEncrypt.gestureIsOpen());
		assertTrue(PasswordEncrypt.gestureIsSetted(member.memberId));
	}

	/** From the start, the app reopened shows the unlock screen over the trading shell; the gesture opens it. */
	@Test
	public void unlockWhenTheAppStarts() throws InterruptedException {
		prefs.setProductType("YP");
		prefs.commit();
		Intent shell = nextStarted(start(MainActivity.class, new Intent()));
		Intent lock = nextStarted(start(NavigationActivity.class, shell));
		assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("false", UiUtil.getCheckstandValue("islock"));

		LockPatternActivity a = start(LockPatternActivity.class, lock);
		drawPattern(a, PATTERN);
		waitForSessionCheck(a);
		assertTrue(a.isFinishing());
		assertFalse(LockPrefs.newInstance(a).getShowLock());
	}

	/** A gesture set again replaces the member's earlier one; the next pay-password login brings back the last. */
	@Test
	public void lastGestureSetUnlocksAfterTheNextLogin() {
		// the first gesture once more, now that the device id it is kept under is stored, then the second
		PasswordEncrypt.saveInfo(member.memberId, "0 1 2 5", "1", "0");
		PasswordEncrypt.saveInfo(member.memberId, "6 7 8 5", "1", "0");
		prefs.setCurrent("");
		prefs.commit();
		LoginActivity a = start(LoginActivity.class, new Intent());
		type(a, R.id.edit_phone_num, spaced(member.mobile));
		type(a, R.id.edit_pay_pwd, "abc135");
		click(a, R.id.btn_login);
		assertTrue(PasswordEncrypt.checkGesture("6 7 8 5"));
	}

	/** Five wrong patterns count down to the dialog that sends the user to log in again. */
	@Test
	public void fiveWrongPatterns() throws InterruptedException {
		LockPatternActivity a = unlockScreen();
		for (int left = 4; left >= 0; left--) {
			drawPattern(a, 3, 4, 5, 8);
			assertEquals("密码输入错误，你还可以输入" + left + "次", shown(a));
			Thread.sleep(150);
		}
		assertEquals("你已连续5次输错手势，手势解锁已关闭，请重新登录", ((TextView) find(a, R.id.dialog_textView2)).getText().toString());
		click(a, R.id.dialog_button_single);
		Intent login = nextStarted(a);
		assertEquals("lock_forget_pwd", login.getStringExtra("lockForgetPwd"));
		assertEquals("", prefs.getCurrent());
		assertTrue(LockPrefs.newInstance(a).getResetFlag());
	}

	/** A timed-out session, a forgotten gesture and the other login style each lead to the login screen. */
	@Test
	public void waysBackToLogIn() throws InterruptedException {
		prefs.setSession("");
		prefs.commit();
		LockPatternActivity a = unlockScreen();
		drawPattern(a, PATTERN);
		waitForSessionCheck(a);
		assertEquals("session_time", nextStarted(a).getStringExtra("lockForgetPwd"));

		PasswordEncrypt.saveInfo(member.memberId, "0 1 2 5", "1", "0");
		a = unlockScreen();
		click(a, R.id.lock_other_style_login);
		assertEquals("lock_other_style_login", nextStarted(a).getStringExtra("lockOtherStyle"));
		assertEquals("", prefs.getCurrent());

		PasswordEncrypt.saveInfo(member.memberId, "0 1 2 5", "1", "0");
		a = unlockScreen();
		click(a, R.id.lock_forget_pwd);
		click(a, R.id.dialog_button_ok);
		assertEquals("lock_forget_pwd", nextStarted(a).getStringExtra("lockForgetPwd"));
	}

	/** The switch in account detail turns the gesture off and on behind the pay password. */
	@Test
	public void gestureSwitchInAccountDetail() {
		MyAccountDetaileActivity a = start(MyAccountDetaileActivity.class, new Intent());
		click(a, R.id.splitbutton);
		type(a, R.id.dialog_pwd_edit, "abc136");
		click(a, R.id.dialog_pwd_ok);
		assertEquals("支付密码错误，请重新输入", ((TextView) find(a, R.id.dialog_textView2)).getText().toString());
		assertTrue(PasswordEncrypt.gestureIsOpen());
		click(a, R.id.dialog_button_ok);

		type(a, R.id.dialog_pwd_edit, "abc135");
		click(a, R.id.dialog_pwd_ok);
		assertFalse(PasswordEncrypt.gestureIsOpen());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

		click(a, R.id.splitbutton);
		type(a, R.id.dialog_pwd_edit, "abc135");
		click(a, R.id.dialog_pwd_ok);
		Intent set = nextStarted(a);
		assertEquals(LockPatternActivity.class.getName(), set.getComponent().getClassName());
		assertTrue(set.getBooleanExtra("isSet", false));
		shadowOf(a).receiveResult(set, Activity.RESULT_OK, null);
		assertTrue(PasswordEncrypt.gestureIsOpen());
	}
}
