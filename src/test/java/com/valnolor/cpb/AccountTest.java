package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raltator.android.app.encrypt.PasswordEncrypt;
import com.valnolor.comm.sqlite.UserDetailInfo;
import com.valnolor.cpb.account.MyAccountActivity;
import com.valnolor.cpb.account.MyAccountDetaileActivity;
import com.valnolor.cpb.account.more.MoreActivity;
import com.valnolor.cpb.account.record.AccountTradeRecordActivity;
import com.valnolor.cpb.account.record.AuCheckOrdersActivity;
import com.valnolor.cpb.account.record.ObjectionDeclare;
import com.valnolor.cpb.account.record.OfferOrderRecordActivity;
import com.valnolor.cpb.cpbBalance.CpbBalanceAccount;
import com.valnolor.cpb.cpbEarnings.CpbEarnings;
import com.valnolor.cpb.user.login.LoginActivity;
import com.valnolor.cpb.user.mode.GetUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import stub.server.Member;
import unnamed.UserPrefs;

/**
 * My account (J25): what it shows, where its rows lead, logout.
 */
public class AccountTest extends AppTest {
	protected Member member;

	/** A member logged in as the login code leaves it: session, current user, nickname, cached user info. */
	@Before
	public void login() {
		member = server.newMember("137" + (10000000 + (int) (Math.random() * 89999999)));
		member.nickname = "银先生";
		member.payPwd = sha256("135790");
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.setNickname(member.nickname);
		prefs.setMemberId(member.memberId);
		prefs.commit();
		PasswordEncrypt.saveInfo(member.memberId, "14789", "1", "0");
		UserDetailInfo.instance(RuntimeEnvironment.getApplication()).saveInfo(
				new GetUserInfo.Body(null, member.mobile, "", PasswordEncrypt.encrypt(member.memberId)));
	}

	static String sha256(String s) {
		return com.raltator.android.app.encrypt.JniEncryptI.instance().sha256(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test(timeout = 20000)
	public void myAccount() {
		member.balance = new BigDecimal("1200.5");
		member.profit = new BigDecimal("36");
		MyAccountActivity a = Robolectric.setupActivity(MyAccountActivity.class);
		settle();
		assertEquals("昵称：银先生", text(a, R.id.nickname));
		assertEquals("账号：" + member.mobile, text(a, R.id.account));
		assertEquals("1200.50", text(a, R.id.cpbBalance));
		assertEquals("36.00", text(a, R.id.cpbIncome));

		int[] rows = {R.id.onCpbBalance, R.id.onCpbIncome, R.id.onAccountInfo, R.id.onAccountTrade, R.id.onOfferOrder,
				R.id.onSilverOfferOrder, R.id.objectionToDeclare, R.id.onMore};
		Class<?>[] screens = {CpbBalanceAccount.class, CpbEarnings.class, MyAccountDetaileActivity.class,
				AccountTradeRecordActivity.class, AuCheckOrdersActivity.class, OfferOrderRecordActivity.class,
				ObjectionDeclare.class, MoreActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
		}

		click(a, R.id.onLogout);
		Intent login = next(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
		assertEquals("", UserPrefs.getInstance(a).getCurrent());
	}
}
