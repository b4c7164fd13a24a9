/*
 * Robolectric tests that drive the account screens against the stub server from AppTest. Before
 * each test, login() creates a fresh member and writes the session, prefs and cached user info the
 * screens read. Tests put data on the server directly through post(), which goes through the app's
 * HttpHelper; they then build screens, call settle() so replies arrive, and check texts and
 * started intents. Server time moves only through advance(), which adds up the total so that
 * clock() can rewind it after each test and reset the gold market.
 */
package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltator.android.app.encrypt.JniEncryptI;
import com.raltator.android.app.encrypt.OpenUDID;
import com.raltator.android.app.encrypt.PasswordEncrypt;
import com.valnolor.comm.sqlite.UserDetailInfo;
import com.valnolor.cpb.account.MyAccountActivity;
import com.valnolor.cpb.account.MyAccountDetaileActivity;
import com.valnolor.cpb.account.RealNameActivity;
import com.valnolor.cpb.account.RevisePayPasswordActivity;
import com.valnolor.cpb.account.more.AboutActivity;
import com.valnolor.cpb.account.more.GameplayIntroduced;
import com.valnolor.cpb.account.more.HelpCenterActivity;
import com.valnolor.cpb.account.more.MoreActivity;
import com.valnolor.cpb.account.more.MyWebView;
import com.valnolor.cpb.account.more.OnlineHelpActivity;
import com.valnolor.cpb.account.record.AccountTradeDetailsAcitvity;
import com.valnolor.cpb.account.record.AccountTradeRecordActivity;
import com.valnolor.cpb.account.record.AuCheckOrdersActivity;
import com.valnolor.cpb.account.record.ObjectionDeclare;
import com.valnolor.cpb.account.record.OfferOrderRecordActivity;
import com.valnolor.cpb.account.record.OrderDetailActivity;
import com.valnolor.cpb.account.record.mode.AccountFlow;
import com.valnolor.cpb.account.record.mode.HcallOrdersRes;
import com.valnolor.cpb.account.record.mode.ObjectionDeclareDao;
import com.valnolor.cpb.account.record.mode.TradeDetail;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.GlobalConstant;
import com.valnolor.cpb.comm.H5Url;
import com.valnolor.cpb.cpbBalance.CpbBalanceAccount;
import com.valnolor.cpb.cpbEarnings.CpbEarnings;
import com.valnolor.cpb.cpbEarnings.Withdraw2cpb;
import com.valnolor.cpb.transaction.comm.detail.GoldOrderDetailActivity;
import com.valnolor.cpb.transaction.comm.detail.ObjectionDeclareDetail;
import com.valnolor.cpb.transaction.comm.detail.StockOrderDetail;
import com.valnolor.cpb.transaction.comm.detail.WriteObjectionDeclare;
import com.valnolor.cpb.user.login.LoginActivity;
import com.valnolor.cpb.user.login.mode.GetSalt;
import com.valnolor.cpb.user.login.mode.LoginRes;
import com.valnolor.cpb.user.mode.GetUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import stub.server.GoldMarket;
import stub.server.GoldOrderOps;
import stub.server.Member;
import unnamed.HttpHelper;
import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

/**
 * The account area: my account, account detail and real name, pay password, trade
 * records, gold and stock records, objections, More; and the rules they rest on:
 * paging by cursor without repeats, which record opens which screen, what a returning screen reloads.
 */
public class AccountTest extends AppTest {
	private Member member;

	/** A member logged in as the login code leaves it: session, current user, nickname, cached user info. */
	@Before
	public void login() {
		// Adding a value below 89999999 to 10000000 keeps the suffix at eight digits, so the
		// mobile is always 11 digits starting with 137.
		member = server.newMember("137" + (10000000 + (int) (Math.random() * 89999999)));
		member.nickname = "银先生";
		// Stored as a hash, which payPassword later compares against hashes of the old and new
		// passwords.
		member.payPwd = sha256("135790");
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		// The session is saved in the cookie form the app sends back, built from the stub server's
		// session id.
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.setNickname(member.nickname);
		prefs.setMemberId(member.memberId);
		OpenUDID.getOpenUDID();
		prefs.commit();
		PasswordEncrypt.saveInfo(member.memberId, "14789", "1", "0");
		// PasswordEncrypt.saveInfo runs first because the encrypt(memberId) call here depends on
		// what it saved.
		UserDetailInfo.instance(RuntimeEnvironment.getApplication()).saveInfo(
				new GetUserInfo.Body(null, member.mobile, "", PasswordEncrypt.encrypt(member.memberId)));
	}

	static String sha256(String s) {
		return JniEncryptI.instance().sha256(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	static Intent next(Activity a) {
		// Pops the next started intent; Robolectric returns null when nothing was started, which
		// tradeRecords relies on.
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
		// Amounts are shown with two decimals: 1200.5 becomes "1200.50" and 36 becomes "36.00".
		assertEquals("1200.50", text(a, R.id.cpbBalance));
		assertEquals("36.00", text(a, R.id.cpbIncome));

		int[] rows = {R.id.onCpbBalance, R.id.onCpbIncome, R.id.onAccountInfo, R.id.onAccountTrade, R.id.onOfferOrder,
				R.id.onSilverOfferOrder, R.id.objectionToDeclare, R.id.onMore};
		Class<?>[] screens = {CpbBalanceAccount.class, CpbEarnings.class, MyAccountDetaileActivity.class,
				AccountTradeRecordActivity.class, AuCheckOrdersActivity.class, OfferOrderRecordActivity.class,
				ObjectionDeclare.class, MoreActivity.class};
		// rows[i] must start screens[i]; the intents are kept so a result can later be returned
		// against the earnings one.
		Intent[] opened = new Intent[rows.length];
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			opened[i] = next(a);
			assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
		}
		// 收益页返回 type "1": 只重新查收益
		member.profit = new BigDecimal("50");
		// The balance changes too, so the unchanged "1200.50" below proves the balance was not
		// fetched again.
		member.balance = BigDecimal.ZERO;
		shadowOf(a).receiveResult(opened[1], Activity.RESULT_OK, new Intent().putExtra("type", "1"));
		settle();
		assertEquals("50.00", text(a, R.id.cpbIncome));
		assertEquals("1200.50", text(a, R.id.cpbBalance));

		click(a, R.id.onLogout);
		Intent login = next(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Compared for equality, so CLEAR_TOP must be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
		assertEquals("", UserPrefs.getInstance(a).getCurrent());
	}

	/** The message of the dialog on top. */
	static String note(Activity a) {
		return text(a, R.id.dialog_textView2);
	}

	@Test(timeout = 30000)
	public void realName() {
		MyAccountDetaileActivity detail = Robolectric.setupActivity(MyAccountDetaileActivity.class);
		settle();
		assertEquals(member.mobile, text(detail, R.id.phoneNumber));
		assertEquals("", text(detail, R.id.nameReal));
		click(detail, R.id.realName);
		Intent form = next(detail);
		RealNameActivity real = Robolectric.buildActivity(RealNameActivity.class, form).setup().get();

		// Checks run in order: an empty name fails first, then a 17-character id. An 18-character
		// id ending in X passes, and the pay password is checked by the server.
		click(real, R.id.sureButton);
		assertEquals("姓名格式不正确，请重新输入", note(real));
		type(real, R.id.cEditTextName, "王小明");
		type(real, R.id.inputIdNumber, "11010519491231002");
		click(real, R.id.sureButton);
		assertEquals("身份证号码不正确，请重新输入", note(real));
		type(real, R.id.inputIdNumber, "11010519491231002X");
		type(real, R.id.inputPayPassword, "135791");
		click(real, R.id.sureButton);
		assertEquals("支付密码错误", note(real));
		// A wrong pay password saves nothing on the server.
		assertEquals(null, member.realName);

		type(real, R.id.inputPayPassword, "135790");
		click(real, R.id.sureButton);
		assertEquals(View.GONE, real.findViewById(R.id.cEditTextName).getVisibility());
		assertEquals("真实姓名  王小明", text(real, R.id.sureRealName));
		assertEquals("身份证号  11010519491231002X", text(real, R.id.idNumber));
		assertEquals("11010519491231002X", member.idCard);

		real.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Robolectric does not pass results between activities, so the form's result is handed to
		// the detail screen by hand.
		shadowOf(detail).receiveResult(form, shadowOf(real).getResultCode(), shadowOf(real).getResultIntent());
		assertEquals("王小明", text(detail, R.id.nameReal));
	}

	@Test(timeout = 30000)
	public void payPassword() {
		RevisePayPasswordActivity a = Robolectric.setupActivity(RevisePayPasswordActivity.class);
		click(a, R.id.sureButton);
		assertEquals("请输入支付密码", note(a));
		type(a, R.id.oldPayPasswd, "135790");
		type(a, R.id.newPayPasswd, "abcdef");
		click(a, R.id.sureButton);
		// A letters-only new password is refused as too simple before the old one is checked.
		assertTrue(note(a).startsWith("支付密码太简单了"));
		type(a, R.id.oldPayPasswd, "135799");
		type(a, R.id.newPayPasswd, "abc246");
		click(a, R.id.sureButton);
		assertEquals("原支付密码错误", note(a));
		// A wrong old password leaves the stored hash unchanged.
		assertEquals(sha256("135790"), member.payPwd);

		type(a, R.id.oldPayPasswd, "135790");
		click(a, R.id.sureButton);
		assertEquals("支付密码修改成功", note(a));
		assertEquals(sha256("abc246"), member.payPwd);
		click(a, R.id.dialog_button_single);
		// Dismissing the success dialog closes the screen.
		assertTrue(a.isFinishing());
		// 用新密码登录
		Object[] got = new Object[1];
		// The lambda stores each reply in the array so it can be read after settle().
		NetworkRequestManager.Callback cb = (op, res, code, tag) -> got[0] = res;
		GetSalt.getSalt(cb, null);
		settle();
		LoginRes.mobileLogin(member.mobile, "abc246", ((GetSalt) got[0]).body.salt, cb, null);
		settle();
		// A login with the new password gets errorCode "1", the value the app treats as success.
		assertEquals("1", ((LoginRes) got[0]).body.checkResult.errorCode);
	}

	/** Sends an operation as the app's requests do (its HttpHelper, with the session) and parses the reply. */
	static <T> T post(Class<T> cls, String op, String... params) {
		HashMap<String, String> p = App.instance().postParams();
		p.put("operationType", op);
		// Extra params must come in name/value pairs; an odd count makes params[i + 1] go out of
		// range.
		for (int i = 0; i < params.length; i += 2) {
			p.put(params[i], params[i + 1]);
		}
		try {
			return cls.cast(HttpHelper.post(App.instance().getString(R.string.service_platform), p, cls));
		} catch (IOException e) {
			// A transport failure is rethrown as an assertion error so that the test fails.
			throw new AssertionError(e);
		}
	}

	static int rows(Activity a, int list) {
		ListView l = (ListView) a.findViewById(list);
		// Counts only data rows, leaving out refresh headers and footers.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Clicks row n (from 0) of a list with the refresh header. */
	static void item(Activity a, int list, int n) {
		ListView l = (ListView) a.findViewById(list);
		// The refresh header takes position 0, so row n is at position n + 1.
		l.performItemClick(null, n + 1, 0);
		settle();
	}

	@Test(timeout = 30000)
	public void tradeRecords() {
		member.profit = new BigDecimal("1000");
		// Seventeen withdrawals of 1.00 through 17.00 create that many records, newest last.
		for (int i = 1; i <= 17; i++) {
			post(Withdraw2cpb.class, "withdrawToCpb", "money", i + ".00");
		}
		AccountTradeRecordActivity a = Robolectric.setupActivity(AccountTradeRecordActivity.class);
		settle();
		// The first page holds 15 records: 17.00 down to 3.00.
		assertEquals(15, rows(a, R.id.cpbList));
		// 翻页前又有一笔: 下一页从上一页最后一笔往后, 不重不漏
		post(Withdraw2cpb.class, "withdrawToCpb", "money", "18.00");
		click(a, R.id.list_more);
		// Paging continues after 3.00, giving 2.00 and 1.00; the 18.00 record added in between
		// does not appear, so the list runs 17.00 down to 1.00.
		assertEquals(17, rows(a, R.id.cpbList));
		HashSet<String> seen = new HashSet<>();
		ListView list = (ListView) a.findViewById(R.id.cpbList);
		for (int i = 0; i < 17; i++) {
			TradeDetail.Items t = (TradeDetail.Items) list.getAdapter().getItem(i + 1);
			assertEquals((17 - i) + ".00", t.tradeOrderAmount);
			assertTrue(seen.add(t.businessId));
		}

		item(a, R.id.cpbList, 0);
		Intent detail = next(a);
		Activity d = Robolectric.buildActivity(AccountTradeDetailsAcitvity.class, detail).setup().get();
		assertEquals("收益转入", text(d, R.id.type));
		assertEquals("17.00", text(d, R.id.tradeAmount));
		// 153.00 is 1 + 2 + … + 17, the total of the seventeen withdrawals.
		assertEquals("153.00", text(d, R.id.AmountAvailable));
		assertEquals("交易成功", text(d, R.id.dealResult));
		assertEquals(View.GONE, d.findViewById(R.id.payPersonLayout).getVisibility());

		click(a, R.id.cpbEarningBtn);
		assertEquals(View.GONE, a.findViewById(R.id.cpbList).getVisibility());
		assertEquals(15, rows(a, R.id.earningList));
		AccountFlow.CpbIncome in = (AccountFlow.CpbIncome) ((ListView) a.findViewById(R.id.earningList)).getAdapter().getItem(1);
		assertEquals("提取到操盘宝", in.remark);
		// The earnings tab lists the newest movement first, the 18.00 withdrawal, as a negative
		// amount with flag N.
		assertEquals("-18.00", in.dealAmount);
		assertEquals("N", in.flag);
		item(a, R.id.earningList, 0);
		// A withdrawal row in the earnings list opens no screen.
		assertNull(next(a));
	}

	/**
	 * Total server time moved forward in this test, so clock() can move it back by the same
	 * amount.
	 */
	private long advanced;

	@After
	public void clock() {
		server.advance(-advanced);
		GoldMarket.get().reset();
	}

	private void advance(long ms) {
		advanced += ms;
		server.advance(ms);
	}

	private static String str(JsonObject o, String name) {
		return o.getAsJsonObject("body").get(name).getAsString();
	}

	/** Gold orders placed (0 long, 1 short) in a session open for an hour, filled; their numbers. */
	private String[] gold(int... buyTypes) {
		// Opens the gold session at one hour before now, so orders placed now are inside it.
		GoldMarket.get().setOpen(LocalTime.now().toSecondOfDay() - 3600, true);
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setProductType("YP");
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).commit();
		member.balance = new BigDecimal("1000");
		JsonObject risk = post(JsonObject.class, "auRisk", "interfaceType", "YP");
		// The risk returned by auRisk is confirmed before any order is created.
		post(JsonObject.class, "auConfRisk", "riskId", str(risk, "riskId"), "interfaceType", "YP");
		String[] no = new String[buyTypes.length];
		for (int i = 0; i < no.length; i++) {
			// Each order uses the first rule offered by the risk, with its own buy type; its
			// number is read from the first element of the reply's orders array.
			no[i] = post(JsonObject.class, "auCreate", "interfaceType", "YP", "stockCode", "Au(T+D)", "applyNumber", "1",
					"ruleType", risk.getAsJsonObject("body").getAsJsonArray("rules").get(0).getAsJsonObject()
							.get("ruleId").getAsString(), "buyType", "" + buyTypes[i]).getAsJsonObject("body")
					.getAsJsonArray("orders").get(0).getAsString();
		}
		// 2.1 s of server time pass after the orders are placed so they are filled.
		advance(2100);
		return no;
	}

	/** A long and a short gold order sold once the price has moved more than the spread (one wins), settled. */
	private String[] settledGold() {
		String[] no = gold(0, 1);
		long from = server.now();
		long at = from;
		while (Math.abs(GoldMarket.get().price(at) - GoldMarket.get().price(from)) < 0.3) {
			// Moves one minute at a time until the price is at least 0.3 away from the starting
			// price.
			at += 60_000;
		}
		advance(at - from);
		for (String n : no) {
			post(JsonObject.class, "auSell", "orderNo", n, "interfaceType", "YP");
		}
		// 1.1 s pass after the sell orders so they settle.
		advance(1100);
		return no;
	}

	@Test(timeout = 30000)
	public void goldRecordsAndProfitDetail() {
		String[] no = settledGold();
		GoldOrderOps.GoldOrder won = GoldOrderOps.order(member, no[0], server.now());
		// One of the two orders has a non-zero user profit; the first one is checked first, and
		// the other is used if the first made nothing.
		if (won.userProfit.signum() == 0) {
			won = GoldOrderOps.order(member, no[1], server.now());
		}
		AccountTradeRecordActivity a = Robolectric.setupActivity(AccountTradeRecordActivity.class);
		settle();
		click(a, R.id.cpbEarningBtn);
		item(a, R.id.earningList, 0);
		Intent i = next(a);
		assertEquals(String.valueOf(won.orderNo), i.getStringExtra("merchantOrderNo"));
		Activity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		settle();
		assertEquals(won.orderId(), text(d, R.id.order_code_value));
		assertEquals("1手", text(d, R.id.order_num_value));
		assertEquals(won.profitLoss.toPlainString(), text(d, R.id.checkOutProfitLoss));
		assertEquals(won.userProfit.toPlainString(), text(d, R.id.profit_allot_value));
		// 从收益详情申报异议: 带上所在产品
		click(d, R.id.buy_objection_declare);
		i = next(d);
		assertEquals(WriteObjectionDeclare.class.getName(), i.getComponent().getClassName());
		assertEquals("YP", i.getStringExtra("interfaceType"));

		// 黄金记录: 新的在前, 点开是黄金订单详情
		AuCheckOrdersActivity r = Robolectric.setupActivity(AuCheckOrdersActivity.class);
		settle();
		// Both settled orders are listed.
		assertEquals(2, rows(r, R.id.recordList));
		item(r, R.id.recordList, 0);
		i = next(r);
		assertEquals(GoldOrderDetailActivity.class.getName(), i.getComponent().getClassName());
		// The newest order comes first, so the top row is the second order placed.
		assertEquals(no[1], i.getStringExtra("orderNo"));
	}

	/** The balance shown brings in a stock settlement that came due while no stock operation asked. */
	@Test(timeout = 30000)
	public void balanceBringsInDueSettlements() {
		// This leaves a stock settlement due that no stock request has yet brought in.
		stockHeldToTheEnd();
		MyAccountActivity a = Robolectric.setupActivity(MyAccountActivity.class);
		settle();
		Map<String, Object> last = null;
		for (Map<String, Object> f : member.flows) {
			// Keeps the last flow entry on the cpb account.
			last = "cpb".equals(f.get("account")) ? f : last;
		}
		assertEquals("返还止损金", last.get("type"));
		// The balance shown equals the balance recorded on that last flow, formatted to two
		// decimals.
		assertEquals(((BigDecimal) last.get("balance")).setScale(2).toPlainString(), text(a, R.id.cpbBalance));
	}

	/** With the shell on stocks, a gold record's detail shows its prices and its objection link opens the form. */
	@Test(timeout = 30000)
	public void goldDetailWithTheShellOnStocks() {
		String[] no = settledGold();
		// Switches the stored product to PRODUCT[0] before the gold record screen opens.
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setProductType(GlobalConstant.PRODUCT[0]);
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).commit();
		AuCheckOrdersActivity r = Robolectric.setupActivity(AuCheckOrdersActivity.class);
		settle();
		item(r, R.id.recordList, 0);
		Activity d = Robolectric.buildActivity(GoldOrderDetailActivity.class, next(r)).setup().get();
		settle();
		// The buy price is shown with two decimals.
		assertEquals(String.format("%.2f", GoldOrderOps.order(member, no[1], server.now()).buyPrice), text(d, R.id.buy_price));
		click(d, R.id.buy_objection_declare);
		assertEquals(WriteObjectionDeclare.class.getName(), next(d).getComponent().getClassName());
	}

	/** A stock bought, sold at its end time, and its settlement due (no stock operation asked since); its number. */
	private String stockHeldToTheEnd() {
		member.balance = new BigDecimal("5000");
		String[] order = {"stockCode", "600000", "stockFund", "1", "ruleType", "1", "stockAmount", "100"};
		// The first tpoCreate returns a risk id, which is then confirmed.
		post(JsonObject.class, "tpoConfRisk", "riskId", str(post(JsonObject.class, "tpoCreate", order), "riskId"));
		// A second tpoCreate with the same fields returns the order number.
		String no = str(post(JsonObject.class, "tpoCreate", order), "orderNo");
		for (int i = 0; i < 4; i++) {
			post(JsonObject.class, "tpoCreateState", "orderNo", no);
		}
		// 持有到期: 到期卖出, 之后结算
		advance(10 * 86400_000L);
		// One trade-orders query is made after the ten days; after that, 7 s pass with no further
		// stock request.
		post(JsonObject.class, "tpoTradeOrders", "startId", "0", "limit", "15");
		advance(7000);
		return no;
	}

	@Test(timeout = 30000)
	public void stockRecords() {
		String no = stockHeldToTheEnd();
		OfferOrderRecordActivity r = Robolectric.setupActivity(OfferOrderRecordActivity.class);
		settle();
		assertEquals(1, rows(r, R.id.recordList));
		HcallOrdersRes.Order o = (HcallOrdersRes.Order) ((ListView) r.findViewById(R.id.recordList)).getAdapter().getItem(1);
		assertEquals("浦发银行", o.stockName);
		// The record shows the stock's name for code 600000 and the state of a settlement at the
		// end time.
		assertEquals("到期结算", o.checkOutStateDesc);
		item(r, R.id.recordList, 0);
		Intent i = next(r);
		assertEquals(StockOrderDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(no, i.getStringExtra("orderNo"));
	}

	@Test(timeout = 30000)
	public void objections() {
		String[] no = gold(0, 0);
		for (String n : no) {
			// Both gold orders are disputed with the same type, price and reason.
			post(JsonObject.class, "addDissent", "orderNo", n, "orderType", "au", "type", "1", "price", "270.5",
					"reason", "成交价高于行情", "interfaceType", "YP");
		}
		ObjectionDeclare a = Robolectric.setupActivity(ObjectionDeclare.class);
		settle();
		assertEquals(2, rows(a, R.id.objection_declare_id));
		// Child 0 is the refresh header, so child 1 is the first objection row.
		View row = ((ListView) a.findViewById(R.id.objection_declare_id)).getChildAt(1);
		assertEquals("买入价", ((TextView) row.findViewById(R.id.buying_rate)).getText().toString());
		assertEquals("等待处理", ((TextView) row.findViewById(R.id.state)).getText().toString());
		row.performClick();
		Intent i = next(a);
		assertEquals(ObjectionDeclareDetail.class.getName(), i.getComponent().getClassName());
		// The first row belongs to the later order, and its data travels to the detail screen as a
		// serializable extra.
		assertEquals(no[1], ((ObjectionDeclareDao.Dissents) i.getSerializableExtra("Dissents")).orderNo);
		assertEquals("YP", i.getStringExtra("interfaceType"));
	}

	/** The URL the web page screen loads and its title. */
	static String page(Intent intent) {
		MyWebView w = Robolectric.buildActivity(MyWebView.class, intent).setup().get();
		// The WebView is the first child of the container with that id.
		WebView web = (WebView) ((ViewGroup) w.findViewById(R.id.webviewid)).getChildAt(0);
		return text(w, R.id.titleText) + " " + shadowOf(web).getLastLoadedUrl();
	}

	@Test(timeout = 30000)
	public void more() {
		MoreActivity m = Robolectric.setupActivity(MoreActivity.class);
		click(m, R.id.onGoldRule);
		Activity g = Robolectric.buildActivity(GameplayIntroduced.class, next(m)).setup().get();
		assertEquals("股票T+1玩法规则", text(g, R.id.pay_rule_txt1));
		click(g, R.id.pay_rule_txt2);
		// The second rule entry opens the web page screen with the gold night rule's title and
		// URL.
		assertEquals("黄金T+0夜盘玩法规则 " + H5Url.instance().goldNightRule(), page(next(g)));
		// 第二个页面用的还是同一个键
		click(g, R.id.pay_rule_txt1);
		// A second click still gets the stock rule's title and URL, so nothing from the first page
		// carries over.
		assertEquals("股票T+1玩法规则 " + H5Url.instance().stockRule(), page(next(g)));

		click(m, R.id.onHelpCenter);
		Activity h = Robolectric.buildActivity(HelpCenterActivity.class, next(m)).setup().get();
		click(h, R.id.onWithdrawFlow);
		assertEquals("操盘宝提现流程 " + H5Url.instance().withdrawCash(), page(next(h)));

		click(m, R.id.onOnlineHelp);
		Activity o = Robolectric.buildActivity(OnlineHelpActivity.class, next(m)).setup().get();
		click(o, R.id.onCpbPhone);
		assertEquals("确认拨打手机4001234567", note(o));
		// Confirming the dialog starts a call intent.
		click(o, R.id.dialog_button_single);
		Intent call = next(o);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test(timeout = 30000)
	public void aboutSavesQrCode() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("扫二维码下载操盘宝APP 1.0.0版", text(a, R.id.version));
		click(a, R.id.rightBtn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.saveCode).getVisibility());
		String session = UserPrefs.getInstance(a).getSession();
		click(a, R.id.buttonSaveBg);
		// Saving hides the save panel and shows a toast.
		assertEquals(View.GONE, a.findViewById(R.id.saveCode).getVisibility());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// the image's reply sets no cookie, and the login session stays
		assertEquals(session, UserPrefs.getInstance(a).getSession());
	}
}
