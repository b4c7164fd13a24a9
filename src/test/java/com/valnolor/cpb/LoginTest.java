/*
 * Drives the login screen through its fragment flows as a user would: typing into fields, tapping
 * buttons and reading back the dialog, toast or top fragment that follows. The shared server
 * object hands out SMS codes and holds each Member, so every test can check what the server stored
 * as well as what the screen shows. Each test starts from the reset done in LoginTestBase, which
 * empties the prefs and phone cache before it and clears the weibo.uid property after it. Pay
 * passwords are compared as sha256 hashes, matching how member() stores them.
 */
package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.android.app.encrypt.JniEncryptI;
import com.raltator.android.app.encrypt.PasswordEncrypt;
import com.valnolor.comm.sqlite.PhoneNumCache;
import com.valnolor.cpb.lock.LockPatternActivity;
import com.valnolor.cpb.user.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Member;
import unnamed.ForgetPwdFragment;
import unnamed.IdentifyCodeFragment;
import unnamed.IdentifyPwdFragment;
import unnamed.SetPayPwdFragment;
import unnamed.SwitchAccountFragment;
import unnamed.UserPrefs;
import unnamed.WeiboLoginFragment;

/**
 * Log in, register, forgot pay password and the Weibo login flows, from the login screen.
 */
public class LoginTest extends LoginTestBase {

	/**
	 * Member.payPwd holds the hash, so expected values go through the same JniEncryptI digest
	 * before assertEquals.
	 */
	private static String sha256(String s) {
		return JniEncryptI.instance().sha256(s);
	}

	/**
	 * Reads the second text line of the dialog found in the activity, which carries the message in
	 * every flow tested here.
	 */
	private static String dialogText(LoginActivity a) {
		return ((TextView) find(a, R.id.dialog_textView2)).getText().toString();
	}

	/**
	 * Each flow fragment gets a "flowId" string argument, for example "5" for forgot pay password
	 * and "2" or "8" for the Weibo routes; top() returns Object, hence the cast.
	 */
	private static String flowId(LoginActivity a) {
		return ((android.support.v4.app.Fragment) top(a)).getArguments().getString("flowId");
	}

	/** Phone → SMS code → pay password → bind Weibo → nickname → the gesture set screen. */
	@Test
	public void registerANewMobile() {
		// A random number, so the server has no member for it yet and the register flow is taken.
		String mobile = newMobile();
		// The registration binds this Weibo uid, and the test later expects the new member's
		// weiboUid to equal it.
		System.setProperty("weibo.uid", "wb" + mobile);
		LoginActivity a = start(LoginActivity.class, new Intent());
		click(a, R.id.btn_login_register);
		type(a, R.id.edit_phone_num_register, spaced(mobile));
		// Tapping the button inside the code field asks the server for an SMS code, which
		// typeSmsCode then reads back from the server and types.
		clickFieldButton(a, R.id.edit_identify_code);
		typeSmsCode(a, mobile);
		type(a, R.id.edit_set_pwd, "abc135");
		click(a, R.id.btn_pay_next);
		// Confirms the dialog after the pay password, moving on to the nickname field.
		click(a, R.id.dialog_button_ok);
		type(a, R.id.cEditText, "张三丰");
		click(a, R.id.sureButton);

		// The server keys its members by mobile number.
		Member m = server.members.get(mobile);
		assertEquals(sha256("abc135"), m.payPwd);
		assertEquals("wb" + mobile, m.weiboUid);
		assertEquals("张三丰", m.nickname);
		Intent lock = nextStarted(a);
		assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("isSet", false));
		assertEquals(m.memberId, lock.getStringExtra("memId"));
		// A completed registration also leaves the mobile in the local phone cache.
		assertTrue(PhoneNumCache.instance(a).isCache(mobile));
	}

	/** Log in with phone and pay password on a device with a gesture, then again with the cached phone. */
	@Test
	public void logInThenAgainWithTheCachedPhone() {
		Member m = member("abc135");
		m.weiboUid = "wb" + m.mobile;
		m.nickname = "李四";
		// With a gesture saved for this member on the device, the login ends with the gesture
		// switched on.
		PasswordEncrypt.saveInfo(m.memberId, "0 1 2 5", "1", "0");
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.setCurrent("");
		prefs.commit();

		LoginActivity a = start(LoginActivity.class, new Intent());
		type(a, R.id.edit_phone_num, spaced(m.mobile));
		type(a, R.id.edit_pay_pwd, "abc135");
		click(a, R.id.btn_login);
		assertTrue(a.isFinishing());
		assertTrue(PasswordEncrypt.gestureIsOpen());
		assertEquals("李四", prefs.getNickname());

		// Now that the phone is cached, the screen opens on the switch-account fragment with the
		// number filled in, so only the pay password is asked for.
		LoginActivity again = start(LoginActivity.class, new Intent());
		assertTrue(top(again) instanceof SwitchAccountFragment);
		assertEquals(m.mobile, ((TextView) again.findViewById(R.id.switch_account_phone)).getText().toString());
		type(again, R.id.switch_account_edit, "abc135");
		click(again, R.id.switch_account_btn_login);
		assertTrue(again.isFinishing());
	}

	/** The cached phones drop down under the phone field; a row fills the field, its delete button removes it. */
	@Test
	public void cachedPhonesList() {
		PhoneNumCache cache = PhoneNumCache.instance(RuntimeEnvironment.getApplication());
		String one = newMobile(), two = newMobile();
		cache.savePhoneNum(one, "", "1");
		cache.savePhoneNum(two, "", "2");
		// The lockOtherStyle extra makes the login screen open on the Weibo login fragment.
		LoginActivity a = start(LoginActivity.class, new Intent().putExtra("lockOtherStyle", "lock_other_style_login"));
		assertTrue(top(a) instanceof WeiboLoginFragment);
		click(a, R.id.rightImageBtn);
		ListView list = (ListView) a.findViewById(R.id.listview_login1);
		assertEquals(2, list.getAdapter().getCount());
		String picked = (String) list.getAdapter().getItem(1);
		// Position 1 is the second cached number; the field shows it in the spaced 3-4-4 form.
		list.performItemClick(null, 1, 1);
		assertEquals(spaced(picked), ((com.valnolor.cpb.comm.CEditText) a.findViewById(R.id.edit_phone_num)).getText());

		click(a, R.id.rightImageBtn);
		String deleted = (String) list.getAdapter().getItem(0);
		// Which number sits in row 0 is not fixed, so the expected survivor is worked out from the
		// one deleted.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		assertEquals(1, cache.getAllPhones().size());
		assertEquals(deleted.equals(one) ? two : one, cache.getAllPhones().get(0));
	}

	/** Flow 5: phone → SMS code → ID card → new pay password → back to log in. */
	@Test
	public void forgotPayPassword() {
		Member m = member("abc135");
		m.idCard = "11010119900307123X";
		LoginActivity a = start(LoginActivity.class, new Intent());
		click(a, R.id.forgot_password);
		// the safe check's wait dialog is gone, so the phone can be typed
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(a, R.id.edit_forget_phone, spaced(m.mobile));
		click(a, R.id.btn_forget_next);
		typeSmsCode(a, m.mobile);
		// a 15-digit ID number of the old kind may be sent too
		type(a, R.id.edit_input_id, "110101900307123");
		// A 15-digit number is enough to enable the button; the 18-digit one with a lowercase x is
		// then accepted against the stored uppercase X.
		assertTrue(find(a, R.id.btn_input_id).isEnabled());
		type(a, R.id.edit_input_id, "11010119900307123x");
		click(a, R.id.btn_input_id);
		assertEquals("5", flowId(a));
		type(a, R.id.edit_set_pwd, "xyz246");
		click(a, R.id.btn_pay_next);
		assertEquals("设置成功，请使用新密码登录", dialogText(a));
		click(a, R.id.dialog_button_ok);

		// The server now holds the hash of the new password, and the flow returns to the Weibo
		// login fragment.
		assertEquals(sha256("xyz246"), m.payPwd);
		assertTrue(top(a) instanceof WeiboLoginFragment);
	}

	/** Weibo login goes by account and device — unknown (2), no gesture here (8, SMS), gesture here (6). */
	@Test
	public void weiboLoginRoutes() {
		// A uid no member has leads to flow 2 on the forgot-password fragment.
		System.setProperty("weibo.uid", "wb-unknown-" + newMobile());
		LoginActivity a = start(LoginActivity.class, new Intent());
		click(a, R.id.text_other_login_style);
		assertTrue(top(a) instanceof ForgetPwdFragment);
		assertEquals("2", flowId(a));

		Member m = member("abc135");
		m.weiboUid = "wb" + m.mobile;
		m.nickname = "王五";
		System.setProperty("weibo.uid", m.weiboUid);
		a = start(LoginActivity.class, new Intent());
		click(a, R.id.text_other_login_style);
		assertTrue(top(a) instanceof IdentifyCodeFragment);
		// Tapping the field button again resends the code, so the server's code must change.
		String first = server.smsCode(m.mobile);
		clickFieldButton(a, R.id.edit_identify_code);
		assertNotEquals(first, server.smsCode(m.mobile));
		typeSmsCode(a, m.mobile);
		assertEquals("8", flowId(a));
		type(a, R.id.edit_set_pwd, "xyz246");
		click(a, R.id.btn_pay_next);
		assertEquals(sha256("xyz246"), m.payPwd);
		assertEquals(LockPatternActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		// With a gesture on this device, the Weibo route only asks for the pay password.
		PasswordEncrypt.saveInfo(m.memberId, "0 1 2 5", "1", "0");
		a = start(LoginActivity.class, new Intent().putExtra("lockOtherStyle", "lock_other_style_login"));
		click(a, R.id.text_other_login_style);
		assertTrue(top(a) instanceof IdentifyPwdFragment);
		type(a, R.id.identfiy_pwd_edit, "xyz246");
		click(a, R.id.identfiy_pwd_btn_login);
		assertTrue(a.isFinishing());
	}

	/** Pay password rules: letters, digits and symbols only, at least 6, not one repeated char, not a run. */
	@Test
	public void payPasswordRules() {
		LoginActivity a = start(LoginActivity.class, new Intent());
		// Pushes the set-pay-password fragment straight onto the screen with flowId "1", skipping
		// the SMS steps.
		SetPayPwdFragment f = new SetPayPwdFragment();
		android.os.Bundle args = new android.os.Bundle();
		args.putString("flowId", "1");
		f.setArguments(args);
		a.forwardAdd(f);
		String[][] cases = {{"abc 12", "支付密码由6-20位的字母、数字或符号组成"}, {"111111", "不能设置相同的数字"},
				{"aaaaaa", "不能设置相同的字母"}, {"######", "不能设置相同的字符"}, {"123456", "不能设置连续的数字"},
				{"654321", "不能设置连续的数字"}};
		for (String[] c : cases) {
			type(a, R.id.edit_set_pwd, c[0]);
			click(a, R.id.btn_pay_next);
			// c[0] is the assertion message, so a failure names the password that broke the rule.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		type(a, R.id.edit_set_pwd, "abc12");
		// Five characters, below the minimum of six, keep the button disabled, so no toast can
		// appear.
		assertFalse(a.findViewById(R.id.btn_pay_next).isEnabled());
	}

	/** What the server answers steers the flow: wrong pay password (3), a registered mobile, a wrong SMS code. */
	@Test
	public void wrongAnswersOfferTheWayOn() {
		Member m = member("abc135");
		LoginActivity a = start(LoginActivity.class, new Intent());
		type(a, R.id.edit_phone_num, spaced(m.mobile));
		type(a, R.id.edit_pay_pwd, "abc136");
		click(a, R.id.btn_login);
		assertEquals("支付密码错误，请重新输入", dialogText(a));
		// Cancel on the wrong-password dialog opens forgot password with the phone carried over.
		click(a, R.id.dialog_button_cancel);
		assertTrue(top(a) instanceof ForgetPwdFragment);
		assertEquals(spaced(m.mobile), ((com.valnolor.cpb.customview.CEditText) a.findViewById(R.id.edit_forget_phone)).getText());

		a = start(LoginActivity.class, new Intent());
		click(a, R.id.btn_login_register);
		type(a, R.id.edit_phone_num_register, spaced(m.mobile));
		clickFieldButton(a, R.id.edit_identify_code);
		// A mobile that is already registered is caught when the code is requested.
		assertEquals("手机号" + m.mobile + "已是操盘宝账号，是否选择登录？", dialogText(a));

		a = start(LoginActivity.class, new Intent());
		click(a, R.id.text_forget_pwd);
		type(a, R.id.edit_forget_phone, spaced(m.mobile));
		click(a, R.id.btn_forget_next);
		String code = server.smsCode(m.mobile);
		// Picks a code that surely differs from the real one; typing alone triggers the check.
		type(a, R.id.edit_identify_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误，请重新输入", dialogText(a));
		assertTrue(top(a) instanceof IdentifyCodeFragment);
	}
}
