/*
 * Runs the profit, balance, card and top-up screens against the shared test server. Before each
 * test a new member is made with a random 139 number and logged in by storing its session cookie
 * and member id. Each test sets profit, balance or cards directly on the Member, then asserts both
 * the screen text and the amounts the server holds afterwards. Activities are opened one at a time
 * from the intents the previous screen started, and results are handed back by hand with
 * receiveResult so that the calling screen reacts.
 */
package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnolor.cpb.cpbBalance.AddDrawCashActivity;
import com.valnolor.cpb.cpbBalance.CpbBalanceAccount;
import com.valnolor.cpb.cpbBalance.CpbBalanceTopUpOk;
import com.valnolor.cpb.cpbEarnings.CpbEarnings;
import com.valnolor.cpb.cpbEarnings.CpbEarningsTopUpFailure;
import com.valnolor.cpb.cpbEarnings.CpbEarningsTopUpOk;
import com.valnolor.cpb.cpbEarnings.CpbEarningsTopUpSuccess;
import com.valnolor.cpb.customview.CDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.server.Member;
import unnamed.UserPrefs;

/**
 * Profit withdrawn to the balance; the balance account: add a card, withdraw to it, top up.
 */
public class MoneyTest extends AppTest {
	private Member member;

	@Before
	public void login() {
		// 10000000 plus at most 89999998 gives eight digits, so the mobile has eleven.
		member = server.newMember("139" + (10000000 + (int) (Math.random() * 89999999)));
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		// Unlike LoginTestBase, the member id is stored as well as the session cookie.
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.setMemberId(member.memberId);
		prefs.commit();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String note() {
		// Assumes the latest dialog is a CDialog; any other dialog type makes the cast fail.
		return ((CDialog) ShadowDialog.getLatestDialog()).dialogText2.getText().toString();
	}

	/**
	 * The screens opened here are not added to LoginTestBase's list, so no teardown pauses or
	 * destroys them.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Drags the wheel up by whole rows, slowly (no fling), and lets it settle. */
	private static void drag(Activity a, int wheelId, int rows) {
		View wheel = a.findViewById(wheelId);
		long t = SystemClock.uptimeMillis();
		// One row is a fifth of the wheel's height. With a height of 500 the finger starts at
		// y=490 and each move goes up 100.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() - 10, row = wheel.getHeight() / 5f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= rows; i++) {
			// Moves come 500 ms apart, slow enough that lifting the finger does not fling the
			// wheel past the intended row.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, x, y - i * row, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * rows + 500, MotionEvent.ACTION_UP, x, y - rows * row, 0));
		// Runs the main looper for a second so the wheel's scrolling finishes before the next
		// step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void addCard(String bankCode, String showInfo) {
		Map<String, Object> card = new LinkedHashMap<>();
		// The id comes from the list size before the add, so the first card is "C0".
		card.put("cardId", "C" + member.cards.size());
		card.put("bankCode", bankCode);
		card.put("showInfo", showInfo);
		member.cards.add(card);
	}

	@Test(timeout = 30000)
	public void withdrawProfitToBalance() {
		member.profit = new BigDecimal("100.00");
		CpbEarnings earnings = open(CpbEarnings.class, null);
		assertEquals("100.00", text(earnings, R.id.rmbid));
		click(earnings, R.id.onCpbExtractid);
		CpbEarningsTopUpOk ok = open(CpbEarningsTopUpOk.class, shadowOf(earnings).getNextStartedActivity());
		type(ok, R.id.money_id, "30.5");
		click(ok, R.id.extract_ok_btn);
		// 100.00 − 30.50 = 69.50 stays as profit and 30.50 moves to the balance, both with two
		// decimals.
		assertEquals("69.50", member.profit.toPlainString());
		assertEquals("30.50", member.balance.toPlainString());

		Intent shown = shadowOf(ok).getNextStartedActivity();
		CpbEarningsTopUpSuccess success = open(CpbEarningsTopUpSuccess.class, shown);
		assertEquals("已申请提取30.50元", text(success, R.id.success_id));
		click(success, R.id.back_succeed_btn);
		// the result goes up the chain, so that My account reloads the profit
		shadowOf(ok).receiveResult(shown, Activity.RESULT_OK, shadowOf(success).getResultIntent());
		assertTrue(ok.isFinishing());
		// Type "1" marks a profit withdrawal; the balance withdrawal further down returns "2".
		assertEquals("1", shadowOf(ok).getResultIntent().getStringExtra("type"));
	}

	@Test(timeout = 30000)
	public void profitAmountRules() {
		// checkAmount allows a whole number or at most two decimals and rejects signs, exponents,
		// separators and a missing integer or decimal part.
		assertTrue(CpbBalanceTopUpOk.checkAmount("12") && CpbBalanceTopUpOk.checkAmount("12.34"));
		for (String bad : new String[] {"12.345", "1.", ".5", "-1", "1e3", "1,000"}) {
			assertFalse(bad, CpbBalanceTopUpOk.checkAmount(bad));
		}
		member.profit = new BigDecimal("10.00");
		// The screen caps the amount at rmb_cash 50.00 while the server holds only 10.00. So "60"
		// is refused on the screen, but "20" passes it and is refused by the server.
		CpbEarningsTopUpOk ok = open(CpbEarningsTopUpOk.class, new Intent().putExtra("rmb_cash", "50.00"));
		String[][] cases = {{"", "请填写提取金额"}, {"1.234", "金额格式不正确，最多两位小数"},
				{"60", "提取金额不能超过最多可提取金额"}, {"0.00", "提取金额不能为0元"}};
		for (String[] c : cases) {
			type(ok, R.id.money_id, c[0]);
			click(ok, R.id.extract_ok_btn);
			assertEquals(c[0], c[1], note());
		}
		// None of the four local refusals started another screen.
		assertNull(shadowOf(ok).getNextStartedActivity());

		// the server refuses more than the profit it holds: the failure screen
		type(ok, R.id.money_id, "20");
		click(ok, R.id.extract_ok_btn);
		Intent failure = shadowOf(ok).getNextStartedActivity();
		assertEquals(CpbEarningsTopUpFailure.class.getName(), failure.getComponent().getClassName());
		assertEquals("10.00", member.profit.toPlainString());
	}

	@Test(timeout = 60000)
	public void addCardWithPickersAndWithdraw() {
		member.balance = new BigDecimal("200.00");
		CpbBalanceAccount account = open(CpbBalanceAccount.class, null);
		assertEquals("可用余额 200.00元", text(account, R.id.balance_id));
		click(account, R.id.add_card_btn);
		Intent addIntent = shadowOf(account).getNextStartedActivity();
		AddDrawCashActivity add = open(AddDrawCashActivity.class, addIntent);
		// The default branch is shown before any picker is used.
		assertEquals("中国工商银行北京市分行营业部", text(add, R.id.branch_id));

		click(add, R.id.bank_id);
		drag(add, R.id.wheel_first, 1);
		click(add, R.id.picker_ok_btn);
		click(add, R.id.address_id);
		// A static flag that the address picker sets when it opens.
		assertTrue(AddDrawCashActivity.opeanAddress);
		drag(add, R.id.wheel_first, 2);
		drag(add, R.id.wheel_second, 1);
		click(add, R.id.picker_ok_btn);
		// The expected names depend on the order of the lists the pickers show.
		assertEquals("广东省 深圳市", text(add, R.id.address_id));
		click(add, R.id.branch_id);
		drag(add, R.id.wheel_first, 1);
		click(add, R.id.picker_ok_btn);
		assertEquals("中国建设银行深圳市城东支行", text(add, R.id.branch_id));
		type(add, R.id.card_no_id, "6227001234567890");
		click(add, R.id.submit_btn);
		assertTrue(add.isFinishing());
		assertEquals("中国建设银行深圳市城东支行", member.cards.get(0).get("branchName"));

		// Handing the result back makes the account screen reload its cards and check the new one,
		// labelled with the bank and the last four digits, 7890.
		shadowOf(account).receiveResult(addIntent, Activity.RESULT_OK, null);
		settle();
		ListView cards = (ListView) account.findViewById(R.id.card_list);
		assertEquals("中国建设银行 尾号7890", cards.getItemAtPosition(cards.getCheckedItemPosition()));
		type(account, R.id.withdraw_money_id, "80");
		click(account, R.id.withdraw_btn);
		// 200.00 − 80 = 120.00.
		assertEquals("120.00", member.balance.toPlainString());
		Intent shown = shadowOf(account).getNextStartedActivity();
		HashMap<?, ?> flag = (HashMap<?, ?>) shown.getSerializableExtra(CpbEarningsTopUpSuccess.FLAG);
		assertEquals("2", flag.get("type"));
		assertEquals("提现申请已提交", flag.get("successTitle"));
		shadowOf(account).receiveResult(shown, Activity.RESULT_OK, new Intent().putExtra("type", "2"));
		assertTrue(account.isFinishing());
	}

	@Test(timeout = 30000)
	public void withdrawRules() {
		member.balance = new BigDecimal("20000.00");
		addCard("CMB", "招商银行 尾号0001");
		CpbBalanceAccount account = open(CpbBalanceAccount.class, null);
		type(account, R.id.withdraw_money_id, "15000");
		click(account, R.id.withdraw_btn);
		// 15000 is over the 10000.00 single-withdrawal limit shown for this card.
		assertEquals("超过该银行单笔限额10000.00元", note());
		type(account, R.id.withdraw_money_id, "0.001");
		click(account, R.id.withdraw_btn);
		assertEquals("金额格式不正确，最多两位小数", note());
		assertNull(shadowOf(account).getNextStartedActivity());

		// the balance went down meanwhile: the server refuses, the failure screen shows why
		member.balance = new BigDecimal("10.00");
		type(account, R.id.withdraw_money_id, "50");
		click(account, R.id.withdraw_btn);
		Intent shown = shadowOf(account).getNextStartedActivity();
		CpbEarningsTopUpFailure failure = open(CpbEarningsTopUpFailure.class, shown);
		assertEquals("可用余额不足", text(failure, R.id.failure0_id));
		click(failure, R.id.back_failure_btn);
		// Passing the failure screen's result code back makes the account reload and show the
		// server's new balance.
		shadowOf(account).receiveResult(shown, shadowOf(failure).getResultCode(), null);
		settle();
		assertEquals("可用余额 10.00元", text(account, R.id.balance_id));
	}

	@Test(timeout = 30000)
	public void topUpStaysUnpaid() {
		CpbBalanceTopUpOk topUp = open(CpbBalanceTopUpOk.class, null);
		type(topUp, R.id.top_up_money_id, "100.005");
		click(topUp, R.id.top_up_btn);
		// Three decimals are refused before any order is made.
		assertEquals("金额格式不正确，最多两位小数", note());
		type(topUp, R.id.top_up_money_id, "100");
		click(topUp, R.id.top_up_btn);
		assertEquals(1, member.deposits.size());
		assertEquals("unpaid", member.deposits.get(0).get("status"));
		assertEquals("充值订单" + member.deposits.get(0).get("businessId") + "已提交，待支付渠道付款后到账", note());
		// The order stays unpaid, so the balance remains zero.
		assertEquals(0, member.balance.signum());
	}
}
