/*
 * Robolectric tests that drive the gold trading screens against the shared TradeServer stub, with
 * the market opened an hour earlier and a fresh member holding 2000 logged in through UserPrefs
 * before each test. Orders are made either through the screens (orderScreen) or straight through
 * the app's request classes (placed), then read back on the list tabs, detail and objection
 * screens, and checked against the server's own records from GoldOrderOps. Every screen opened
 * through start is torn down in close, which also rewinds the server clock by whatever a test
 * moved it forward and resets the market.
 */
package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.transaction.NavigationActivity;
import com.valnolor.cpb.transaction.comm.detail.GoldOrderDetailActivity;
import com.valnolor.cpb.transaction.comm.detail.ObjectionDeclareDetail;
import com.valnolor.cpb.transaction.comm.detail.WriteObjectionDeclare;
import com.valnolor.cpb.transaction.gold.hhq.PlaceOrdreActivity;
import com.valnolor.cpb.transaction.gold.hhq.RuleAffirmActivity;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_confRisk;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_create;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_getRisk;
import com.valnolor.cpb.transaction.gold.order.mode.G_tradeOrders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import stub.server.GoldMarket;
import stub.server.GoldOrderOps;
import stub.server.Member;
import unnamed.GoldOrderAdapter;
import unnamed.UserPrefs;

/**
 * Gold orders: placing, the sell tab, settlement and detail, price objections.
 */
public class GoldOrderTest extends AppTest {
	/**
	 * A new member per test, so balances and orders never carry over between tests sharing the
	 * server.
	 */
	private Member member;
	/**
	 * Total milliseconds the server clock was moved forward in this test; close rewinds by it, so
	 * it must grow with every server.advance call.
	 */
	private long advanced;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void login() {
		// 交易时段: 一小时前开盘
		GoldMarket.get().setOpen(LocalTime.now().toSecondOfDay() - 3600, true);
		// A random suffix keeps the mobile number unique on the shared server: 10000000 + up to
		// 89999998 is always 8 digits, so the number is 11 digits.
		member = server.newMember("139" + (10000000 + (int) (Math.random() * 89999999)));
		member.balance = new BigDecimal("2000");
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		// The login token from the server becomes the session cookie the app sends.
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.setCurrent(member.mobile);
		prefs.setMemberId(member.memberId);
		prefs.setProductType("YP");
		// Commit stores session, mobile, member id and product type before any screen in the test
		// is opened.
		prefs.commit();
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened) {
			// Walks each opened screen through the rest of its lifecycle so timers or polling it
			// started do not run into the next test.
			c.pause().stop().destroy();
		}
		// Advance by the negative total; with no advance this is zero and changes nothing.
		server.advance(-advanced);
		GoldMarket.get().reset();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Checks the intent really targets the expected screen, so a wrong navigation fails here
		// instead of starting the wrong activity.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		// Lets the requests the screen makes while starting finish before the test reads it.
		settle();
		return c.get();
	}

	private static Intent next(Activity a) {
		// Returns and removes the next started intent, or null if none; each call sees a new one,
		// which the final assertNull of the objection test relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	/** Lets ms pass on the main looper (timers, delayed messages) and on the server's clock. */
	private static void pass(long ms) {
		try {
			// The real sleep covers time measured off the looper; idleFor then runs main-looper
			// messages due within the span and settle finishes tasks they start.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** The quote page's 买涨, then the rules confirmed: the order screen. */
	private PlaceOrdreActivity orderScreen() {
		NavigationActivity nav = start(NavigationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra("tag", 0)
						.putExtra("product_type", "YP"));
		click(nav, R.id.buyMoreBtn);
		// 未确认交易规则: 规则页
		RuleAffirmActivity rule = start(RuleAffirmActivity.class, next(nav));
		click(rule, R.id.btn);
		// The rules screen leads to the order screen after its button, for a member with
		// unconfirmed rules.
		PlaceOrdreActivity order = start(PlaceOrdreActivity.class, next(rule));
		return order;
	}

	@Test
	public void placeOrderWithRuleConfirmTierAndLots() {
		PlaceOrdreActivity order = orderScreen();
		assertEquals("买涨", text(order, R.id.direction));
		assertEquals("18元", text(order, R.id.unitPrice));
		click(order, R.id.rule2rl);
		// Picking the second tier raises the per-lot price from 18 to 38 with a 500 deposit, so
		// each lot costs 538.
		assertEquals("38元", text(order, R.id.unitPrice));
		assertEquals("500元", text(order, R.id.cashDeposit));
		click(order, R.id.num3);
		click(order, R.id.okBtn);
		assertEquals("是否确认买涨下单", text(order, R.id.dialog_msg));
		click(order, R.id.dialog_btn_ok);
		// 4 手各 538 元, 余额 2000 只够 3 手
		assertEquals("3单 已成交 ，1单 未成交", text(order, R.id.declareSchedule));
		// 2000 − 3 × 538 = 386: only the paid lots are charged.
		assertEquals(new BigDecimal("386"), member.balance);
		// Five seconds after the result the screen goes back to the navigation page on tab 1 and
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent back = next(order);
		assertEquals(NavigationActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("tag", -1));
		assertTrue(order.isFinishing());
	}

	@Test
	public void orderLeftUnpaidIsReportedAsFailed() {
		// 余额够便宜的方案, 不够所选的 538 元
		member.balance = new BigDecimal("300");
		PlaceOrdreActivity order = orderScreen();
		click(order, R.id.rule2rl);
		click(order, R.id.okBtn);
		click(order, R.id.dialog_btn_ok);
		assertEquals("下单失败", text(order, R.id.declareSchedule));
		// polling ends at the failure, which is reported 5 seconds later
		for (int i = 0; i < 6; i++) {
			pass(1000);
		}
		Intent back = next(order);
		assertEquals(NavigationActivity.class.getName(), back.getComponent().getClassName());
		// Failure returns to tab 0, where success in the test above goes to tab 1.
		assertEquals(0, back.getIntExtra("tag", -1));
	}

	/** Confirms the rules and places a one-lot order through the app's requests; its number. */
	private String placed(int buyType) {
		Activity app = Robolectric.setupActivity(Activity.class);
		// A one-slot array lets the callback lambda hand back the latest response; each settle
		// below must finish before got[0] is read.
		BaseRes[] got = new BaseRes[1];
		unnamed.NetworkRequestManager.Callback cb = (op, res, code, tag) -> got[0] = (BaseRes) res;
		// Risk info, then confirming it, then creating the order with the first rule and one lot;
		// each step needs the previous response.
		G_getRisk.g_getRisk(app, "YP", cb, RequestInfo.G_GET_RISK.getOperationType());
		settle();
		G_getRisk.Body risk = ((G_getRisk) got[0]).body;
		G_confRisk.gConfRisk(app, risk.riskId, cb, RequestInfo.G_CONF_RISK.getOperationType());
		settle();
		G_create.gCreate(app, risk.rules.get(0).ruleId, risk.stockCode, buyType, 1, cb,
				RequestInfo.G_CREATE.getOperationType());
		settle();
		return String.valueOf(((G_create) got[0]).body.orders[0]);
	}

	private NavigationActivity tab(int tag) {
		return start(NavigationActivity.class, new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
				.putExtra("tag", tag).putExtra("isForceRefresh", true).putExtra("product_type", "YP"));
	}

	/** Row n (from 0) of a pull-to-refresh list, whose row 0 is the refresh header. */
	private static View row(Activity a, int list, int n) {
		// getChildAt only sees rows that are laid out, and the offset of one skips the refresh
		// header.
		return ((android.widget.ListView) a.findViewById(list)).getChildAt(n + 1);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void sellTabListsByDirectionPollsAndSells() {
		// Type 0 is the long order (its sell dialog reads 买涨), type 1 the short one.
		String longNo = placed(0);
		placed(1);
		pass(2100);
		NavigationActivity nav = tab(1);
		// The adapter count includes two rows that are not orders, so the difference is the two
		// orders placed.
		assertEquals(2, ((android.widget.ListView) nav.findViewById(R.id.allOrderList)).getAdapter().getCount() - 2);
		click(nav, R.id.moreSelect);
		// After the filter the first row is the long order, which shows the more and sell buttons.
		View row = row(nav, R.id.moreOrderList, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_more).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.sell_btn).getVisibility());
		// 每 3 秒轮询: 浮动盈亏 = (卖出价 - 买入价) × 100 克
		pass(3100);
		double buy = Double.parseDouble(text(row, R.id.price_start));
		double sellNow = Double.parseDouble(text(row, R.id.price_end)) - 0.05;
		// Doubles are compared within 0.001, since the prices are parsed from text.
		assertEquals((sellNow - buy) * 100, Double.parseDouble(text(row, R.id.profit_loss)), 0.001);

		row.findViewById(R.id.sell_btn).performClick();
		assertEquals("是否确认买涨卖出", text(nav, R.id.dialog_msg));
		click(nav, R.id.dialog_btn_ok);
		pass(4100);
		assertEquals("结算完毕", text(row(nav, R.id.moreOrderList, 0), R.id.order_state));
		// The server's record at its current time gives the settled compensation: 2000 − 2 × 218 +
		// 200 = 1764 before it is added.
		GoldOrderOps.GoldOrder sold = GoldOrderOps.order(member, longNo, server.now());
		// 2 手各付 218, 卖出的退回保证金 200 减亏损
		assertEquals(new BigDecimal("1764.00").add(sold.lossCompensate), member.balance);
	}

	@Test
	public void settlementTabAndOrderDetail() {
		Activity app = Robolectric.setupActivity(Activity.class);
		String no = placed(1);
		pass(2100);
		// Sells with a no-op callback; the following pass lets the sale settle on the server.
		com.valnolor.cpb.transaction.gold.order.mode.G_sell.gSell(app, no, (op, res, code, tag) -> { },
				RequestInfo.G_SELL.getOperationType());
		pass(1100);
		GoldOrderOps.GoldOrder o = GoldOrderOps.order(member, no, server.now());
		NavigationActivity nav = tab(2);
		View row = row(nav, R.id.settlement_list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.settlement_empty).getVisibility());
		assertEquals("手动平仓", text(row, R.id.settlement_type));
		// A plus sign is added only for a positive result: 12.5 shows as "+12.5", −3 as "-3", zero
		// as "0".
		assertEquals((o.checkOut.signum() > 0 ? "+" : "") + o.checkOut, text(row, R.id.settlement_profit_loss));
		row.performClick();
		Activity detail = start(GoldOrderDetailActivity.class, next(nav));
		assertEquals("Au(T+D)+买跌", text(detail, R.id.order_var_value));
		assertEquals(String.format("%.2f", o.sellPrice), text(detail, R.id.sell_price));
		assertEquals(o.profitLoss.toPlainString(), text(detail, R.id.checkOutProfitLoss));
		assertEquals(o.lossCompensate.toPlainString(), text(detail, R.id.loss_compensate_value));
	}

	@Test
	public void objectionWriteViewAndTimeLimit() {
		Activity app = Robolectric.setupActivity(Activity.class);
		String no = placed(0);
		pass(2100);
		com.valnolor.cpb.transaction.gold.order.mode.G_sell.gSell(app, no, (op, res, code, tag) -> { },
				RequestInfo.G_SELL.getOperationType());
		pass(1100);
		Activity detail = start(GoldOrderDetailActivity.class,
				new Intent(app, GoldOrderDetailActivity.class).putExtra("orderNo", no));
		// First click, with no objection filed yet, opens the write screen.
		click(detail, R.id.buy_objection_declare);
		Activity write = start(WriteObjectionDeclare.class, next(detail));
		// With nothing typed the form refuses and asks for a price, then for a reason, before it
		// finishes.
		click(write, R.id.objection_ok);
		assertEquals("请输入异议价格", text(write, R.id.dialog_textView2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		type(write, R.id.edit_price, "271.5");
		click(write, R.id.objection_ok);
		assertEquals("请输入异议原因", text(write, R.id.dialog_textView2));
		type(write, R.id.edit_reason, "成交价高于行情");
		click(write, R.id.objection_ok);
		assertTrue(write.isFinishing());

		// The same button now opens the filed objection instead of the write screen.
		click(detail, R.id.buy_objection_declare);
		Activity view = start(ObjectionDeclareDetail.class, next(detail));
		assertEquals("271.5", text(view, R.id.price));
		assertEquals("对买入价格提出异议", text(view, R.id.objection_to_point));
		assertEquals(View.GONE, view.findViewById(R.id.replyTime).getVisibility());

		// 一小时后: 已申报的仍可查看, 卖出价格的异议不能再申报
		advanced += 3601_000;
		server.advance(3601_000);
		click(detail, R.id.buy_objection_declare);
		view = start(ObjectionDeclareDetail.class, next(detail));
		assertEquals(View.VISIBLE, view.findViewById(R.id.replyTime).getVisibility());
		assertTrue(text(view, R.id.comment).startsWith("经核实"));
		click(detail, R.id.sell_objection_declare);
		assertEquals("已超过异议申报时间", text(detail, R.id.dialog_textView2));
		assertNull(next(detail));
	}

	/** Rows by order state: the server's text for 0, 1 and 7, the app's names for 4-6, the sell button at 2, a spinner at 3. */
	@Test
	public void orderStateTexts() {
		// Only the adapter is used, so a plain BaseActivity serves as its context.
		Activity a = Robolectric.setupActivity(com.valnolor.cpb.comm.BaseActivity.class);
		String[] desc = {"正在申购", "失败", "等待卖出", "市价卖出", "x", "x", "x", "结算完毕"};
		// Null marks a hidden state label; entry 6 keeps its trailing space because the match is
		// exact.
		String[] shown = {"正在申购", "失败", null, null, "正在结算", "正在结算", "正在结算 ", "结算完毕"};
		List<G_tradeOrders.Order> list = new ArrayList<>();
		for (int i = 0; i < desc.length; i++) {
			G_tradeOrders.Order o = new G_tradeOrders.Order();
			o.orderState = i;
			o.orderStateDesc = desc[i];
			o.floatingProfitLoss = "-12";
			list.add(o);
		}
		GoldOrderAdapter adapter = new GoldOrderAdapter(a, list);
		for (int i = 0; i < desc.length; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.sell_btn).getVisibility());
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.progress).getVisibility());
			assertEquals(shown[i] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.order_state).getVisibility());
			if (shown[i] != null) {
				assertEquals(shown[i], text(row, R.id.order_state));
			}
			// States 0 and 1 show "--"; from 2 up the floating result is shown with two decimals.
			assertEquals(i < 2 ? "--" : "-12.00", text(row, R.id.profit_loss));
		}
	}

	/** New rules (a new session) are confirmed again and the order resent; an expired plan is swapped for the new one. */
	@Test
	public void newRulesAreConfirmedAndExpiredPlanSwapped() {
		// Confirms the rules for the current period once, so the later change needs a new
		// confirmation.
		placed(0);
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		Activity app = Robolectric.setupActivity(Activity.class);
		BaseRes[] got = new BaseRes[1];
		G_getRisk.g_getRisk(app, "YP", (op, res, code, tag) -> got[0] = (BaseRes) res,
				RequestInfo.G_GET_RISK.getOperationType());
		settle();
		// The risk body is stored as product data so the order screen, started directly, has a
		// plan to order with.
		prefs.setProductTypeData(new com.google.gson.Gson().toJson(((G_getRisk) got[0]).body));
		prefs.setStockCode(((G_getRisk) got[0]).body.stockCode);
		prefs.commit();
		advanced += 86400_000;
		// One day ahead makes the server treat the stored rules and plan as outdated.
		server.advance(86400_000);
		PlaceOrdreActivity order = start(PlaceOrdreActivity.class,
				new Intent(app, PlaceOrdreActivity.class).putExtra("isMore", false));
		click(order, R.id.okBtn);
		click(order, R.id.dialog_btn_ok);
		// 90001: 重新确认规则, 结果 10009 后重发
		Intent ruleIntent = next(order);
		assertTrue(ruleIntent.getBooleanExtra("isHave", false));
		RuleAffirmActivity rule = start(RuleAffirmActivity.class, ruleIntent);
		click(rule, R.id.btn);
		assertEquals(RuleAffirmActivity.RESULT_CODE, shadowOf(rule).getResultCode());
		assertTrue(rule.isFinishing());
		// The rule screen's result is handed to the order screen by hand, which then resends the
		// order.
		shadowOf(order).receiveResult(ruleIntent, RuleAffirmActivity.RESULT_CODE, null);
		settle();
		// 20102: 方案已过期, 换上新方案后再下单
		assertEquals(1, GoldOrderOps.orders(member, server.now()).size());
		click(order, R.id.okBtn);
		click(order, R.id.dialog_btn_ok);
		assertEquals("1单 已成交 ", text(order, R.id.declareSchedule));
		// After the swap the new plan's order is accepted, giving two.
		assertEquals(2, GoldOrderOps.orders(member, server.now()).size());
	}
}
