/*
 * Tests the stock side of the app under Robolectric against the stub server. Before each test a
 * member with a balance of 50000 is logged in on the first product. The last stock and the stock
 * list version are cleared, and the DBManager and DBUpdate singletons are nulled by reflection, so
 * the stock list is loaded again. Most tests drive the screens and then poll with waitFor, which
 * sleeps real time so that worker threads and timers can finish, then settles the main looper.
 * Others hand-build a response and pass it straight to BuyPage or SellPage callBack, bypassing the
 * network. The helpers are static, and opened is a static list that each test's teardown empties.
 */
package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnolor.cpb.comm.GlobalConstant;
import com.valnolor.cpb.comm.Head;
import com.valnolor.cpb.transaction.stock.page.BuyPage;
import com.valnolor.cpb.transaction.stock.page.SellPage;
import com.valnolor.cpb.transaction.stock.page.mode.StockHQKChartRes;
import com.valnolor.cpb.transaction.NavigationActivity;
import com.valnolor.cpb.transaction.comm.detail.StockOrderDetail;
import com.valnolor.cpb.transaction.comm.detail.WriteObjectionDeclare;
import com.valnolor.cpb.transaction.stock.SubscribeOption;
import com.valnolor.cpb.transaction.stock.page.mode.BuyNativeRes.BuyNativeStruct;
import com.valnolor.cpb.transaction.stock.page.mode.StockOrdersRes;
import com.valnolor.cpb.transaction.stock.sqlite.DBManager;
import com.valnolor.cpb.transaction.stock.sqlite.DBUpdate;
import com.valnolor.cpb.transaction.stock.ui.StockDrawWave;
import com.valnolor.cpb.transaction.stock.ui.kchart.MACandleStickChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.Member;
import stub.server.StockOps;
import unnamed.StockSearchAdapter;
import unnamed.UserPrefs;

/**
 * Stocks: the local stock list and search, lookup, latest buys, quote and charts, buying,
 * the sell tab, the settlement tab and the order detail.
 */
public class StockTest extends AppTest {
	protected Member member;
	/**
	 * Static so that the static helpers can register controllers; close() empties it after every
	 * test.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void login() throws Exception {
		// The 137 prefix plus eight random digits gives an eleven-digit mobile; a new member per
		// test keeps server state apart.
		member = server.newMember("137" + (10000000 + (int) (Math.random() * 89999999)));
		member.balance = new BigDecimal("50000.00");
		UserPrefs prefs = prefs();
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.setProductType(GlobalConstant.PRODUCT[0]);
		prefs.setLastStock("");
		// Version 0 makes any version from the server count as new, so the list is always
		// downloaded.
		prefs.setDbVersion("0");
		prefs.commit();
		// a new start of the app: the stock list is checked again (DBManager and DBUpdate are process singletons)
		for (String f : new String[] {"mInstance", "mDBHelper"}) {
			set(DBManager.class, f, null);
		}
		set(DBUpdate.class, "mDBUpdate", null);
		// the screen is laid out as soon as it changes, as a device does between two timer ticks
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	/** Pausing stops the screens' timers, which would otherwise tick on into the next test. */
	@After
	public void close() {
		// A full teardown: pause stops the timers, and destroy releases the screens.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		// Emptied so that the next test does not tear down these controllers again.
		opened.clear();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		settle();
		return c.get();
	}

	/** The order screen built again from its saved state, as after a rotation. */
	static SubscribeOption recreated(Intent intent) {
		// recreate() destroys the activity and rebuilds it from its saved state; the settle after
		// each step lets the stub's answers arrive.
		ActivityController<SubscribeOption> c = Robolectric.buildActivity(SubscribeOption.class, intent).setup();
		opened.add(c);
		settle();
		c.recreate();
		settle();
		return c.get();
	}

	/**
	 * Writes a static field by reflection; the null receiver means only static fields work. A
	 * wrong name throws NoSuchFieldException.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static UserPrefs prefs() {
		return UserPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The stock screen of the trading shell on a tab (0 buy, 1 sell, 2 settlement). */
	static NavigationActivity openStock(int tab) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class);
		i.putExtra("product_type", GlobalConstant.PRODUCT[0]);
		i.putExtra("tag", tab);
		NavigationActivity a = start(NavigationActivity.class, i);
		// One more step so the chosen tab is laid out before the test looks at it.
		step();
		return a;
	}

	/** A moment passes: the screen is laid out and drawn, answers are handled. */
	static void step() {
		// 50 ms of looper time runs layout, drawing and delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		settle();
	}

	/** Lets the app work (timers, worker threads) until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 50 ms, about 15 s of real time. If the condition still fails, the
		// assertion after the loop ends the test.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			step();
		}
		assertTrue(condition.getAsBoolean());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	static ListAdapter rows(ListView list) {
		// A list with header or footer views wraps its adapter; unwrapping it makes indices count
		// data rows only.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int n) {
		// Builds a fresh row view from the adapter, with no convert view, so it works even before
		// the list is laid out.
		return rows(list).getView(n, null, list);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = view(((ViewGroup) root).getChildAt(i), type);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void listLoadedAndSearchedAsTyped() throws Exception {
		NavigationActivity a = openStock(0);
		// Version 3 comes from the stub server's stock list; searching waits for it so the local
		// table is filled.
		waitFor(() -> "3".equals(prefs().getDbVersion()));
		type(a, R.id.search_edit, "银行");
		ListView list = (ListView) a.findViewById(R.id.stock_list);
		waitFor(() -> rows(list).getCount() == 4);
		assertEquals(View.VISIBLE, list.getVisibility());
		View first = row(list, 0);
		String name = text(first, R.id.stock_name);
		assertTrue(name.endsWith("银行"));
		first.performClick();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.stock_hq_container).getVisibility());
		// The quote header joins the name and code with two spaces.
		assertEquals(name + "  " + text(first, R.id.stock_code), text(a, R.id.stock_hq_name_code));
	}

	@Test(timeout = 60000)
	public void latestBuysLookupQuoteAndCharts() throws Exception {
		// A trade made before the shell opens, so the latest-buys box shows 招商银行.
		StockOps.trade(server, member, "600036", false);
		NavigationActivity a = openStock(0);
		View top = a.findViewById(R.id.stock_top_01);
		waitFor(() -> "招商银行".equals(text(top, R.id.stock_detail_name)));
		// The mobile is masked: the first three digits, ****, then the last four.
		assertEquals(member.mobile.substring(0, 3) + "****" + member.mobile.substring(7), text(top, R.id.stock_detail_who));
		assertEquals("1万", text(top, R.id.stock_detail_limit));

		click(a, R.id.buy_button);
		// Buying with an empty search box shows the stock_search_empty dialog and opens nothing.
		assertEquals(a.getString(R.string.stock_search_empty), text(a, R.id.dialog_textView2));
		ShadowDialog.getLatestDialog().dismiss();

		// The abbreviation GZMT is enough for the lookup to find 贵州茅台 600519.
		type(a, R.id.search_edit, "GZMT");
		click(a, R.id.buy_button);
		waitFor(() -> "贵州茅台  600519".equals(text(a, R.id.stock_hq_name_code)));
		waitFor(() -> text(a, R.id.stock_hq_amplitude).endsWith("%"));
		StockDrawWave wave = (StockDrawWave) a.findViewById(R.id.stock_time_chart);
		waitFor(() -> wave.priceSequences != null && !wave.priceSequences.isEmpty());
		// The time chart holds at most 241 minute points.
		assertTrue(wave.priceSequences.size() <= 241);

		click(a, R.id.stock_hq_k);
		MACandleStickChart k = (MACandleStickChart) a.findViewById(R.id.stock_k_chart);
		assertEquals(View.VISIBLE, k.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.stock_time_chart_container).getVisibility());
		// The K chart loads 100 sticks, with positive prices spread between its minimum and
		// maximum.
		waitFor(() -> k.getStickData() != null && k.getStickData().size() == 100);
		assertTrue(k.getMaxValue() > k.getMinValue() && k.getMinValue() > 0);
	}

	@Test(timeout = 90000)
	public void buyWithRulesConfirmed() throws Exception {
		NavigationActivity a = openStock(0);
		type(a, R.id.search_edit, "600000");
		click(a, R.id.buy_button);
		waitFor(() -> text(a, R.id.stock_hq_name_code).startsWith("浦发银行"));
		click(a, R.id.stock_buy);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("riskType"));
		// Checks that the order form still works after it is rebuilt from saved state.
		SubscribeOption buy = recreated(next);
		click(buy, R.id.btn);
		// The book-in button is enabled only once the form has its data.
		waitFor(() -> buy.findViewById(R.id.book_in) != null && buy.findViewById(R.id.book_in).isEnabled());
		assertEquals("浦发银行", text(buy, R.id.stock_name));
		assertTrue(text(buy, R.id.fund_use_ratio).startsWith("可买入"));
		click(buy, R.id.book_in);
		click(buy, R.id.dialog_btn_ok);
		waitFor(() -> "买入成功".equals(text(buy, R.id.declareSchedule)));
		// Five seconds of looper time let the success screen move on to the shell.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent nav = shadowOf(buy).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), nav.getComponent().getClassName());
		// Tag 1 opens the sell tab.
		assertEquals(1, nav.getIntExtra("tag", 0));
		// fund 1万, first rule: 50元 fee paid, 1000元 stop-loss frozen
		assertEquals(new BigDecimal("48950.00"), member.balance);
		// 50000 − 50 − 1000 = 48950; the two flow records are the fee and the frozen stop-loss.
		assertEquals(2, member.flows.size());
	}

	@Test(timeout = 60000)
	public void riskWarningStockAsksFirstThenOpensTheForm() throws Exception {
		StockOps.trade(server, member, "600000", false); // the rules are confirmed with a first buy
		NavigationActivity a = openStock(0);
		type(a, R.id.search_edit, "STHY");
		click(a, R.id.buy_button);
		waitFor(() -> text(a, R.id.stock_hq_name_code).startsWith("ST海岳"));
		click(a, R.id.stock_buy);
		// A stock under risk warning first asks for confirmation in a dialog, before the form
		// opens.
		assertTrue(text(a, R.id.dialog_textView2).contains("风险警示"));
		click(a, R.id.dialog_button_ok);
		Intent next = shadowOf(a).getNextStartedActivity();
		SubscribeOption buy = recreated(next);
		assertEquals(1, ((ViewGroup) buy.findViewById(R.id.c_content)).getChildCount());
		assertEquals("ST海岳", text(buy, R.id.stock_name));
	}

	@Test(timeout = 90000)
	public void sellFromTheSellTab() throws Exception {
		// A property read by the stub server; the finally block clears it so later tests get the
		// default.
		System.setProperty("stub.stock.hold", "0");
		try {
			String no = StockOps.trade(server, member, "601318", false);
			NavigationActivity a = openStock(1);
			ListView list = (ListView) a.findViewById(R.id.sell_list);
			// Waits for exactly one row whose item has loaded.
			waitFor(() -> rows(list).getCount() == 1 && rows(list).getItem(0) != null);
			StockOrdersRes.OrdersStateStruct order = (StockOrdersRes.OrdersStateStruct) rows(list).getItem(0);
			assertEquals(no, order.orderNo);
			// The sell button is checked only after the order reaches state 3; after selling,
			// state 8 shows as 结算完毕.
			waitFor(() -> "3".equals(order.orderState));
			View sell = row(list, 0).findViewById(R.id.sell_btn);
			assertEquals(View.VISIBLE, sell.getVisibility());
			sell.performClick();
			click(a, R.id.dialog_btn_ok);
			waitFor(() -> "8".equals(order.orderState));
			assertEquals("结算完毕", text(row(list, 0), R.id.order_state));
			// the stop-loss comes back to the balance, less a loss
			assertEquals("返还止损金", member.flows.get(2).get("type"));
			// The third flow record carries the member's current balance, so it is the latest one.
			assertEquals(member.balance, member.flows.get(2).get("balance"));
		} finally {
			System.clearProperty("stub.stock.hold");
		}
	}

	@Test(timeout = 60000)
	public void settledOrderAndItsDetail() throws Exception {
		// The true argument gives an order that appears in the settlement tab.
		String no = StockOps.trade(server, member, "000858", true);
		NavigationActivity a = openStock(2);
		ListView list = (ListView) a.findViewById(R.id.settlement_list);
		waitFor(() -> rows(list).getCount() == 1 && rows(list).getItem(0) != null);
		View row = row(list, 0);
		assertEquals("五粮液", text(row, R.id.settlement_name));
		assertEquals("卖出结算", text(row, R.id.settlement_type));
		row.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The row passes its order number to the detail screen.
		assertEquals(no, next.getStringExtra("orderNo"));
		StockOrderDetail detail = start(StockOrderDetail.class, next);
		assertEquals("五粮液", text(detail, R.id.order_var_value));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sell_price).getVisibility());
		click(detail, R.id.sell_objection_declare);
		assertEquals(WriteObjectionDeclare.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Opening the objection form leaves the detail screen in place.
		assertFalse(detail.isFinishing());
	}

	/** The app's start as InitDbThread runs it: the stock list is checked and, for a new version, replaced. */
	static void startDb() throws Exception {
		set(DBManager.class, "mInstance", null);
		set(DBUpdate.class, "mDBUpdate", null);
		// Runs initInstance off the main thread, as the app does. waitFor keeps stepping the main
		// looper, so work posted there runs while the thread is alive.
		Thread init = new Thread(() -> DBManager.initInstance(RuntimeEnvironment.getApplication()));
		init.start();
		waitFor(() -> !init.isAlive());
		Field update = DBUpdate.class.getDeclaredField("mDBUpdate");
		update.setAccessible(true);
		((Thread) update.get(null)).join(10000);
	}

	/**
	 * Formats each match as code, name and abbreviation, in the adapter's order, so tests can
	 * compare whole lists.
	 */
	static List<String> search(String text) {
		List<String> found = new ArrayList<>();
		for (Object o : new StockSearchAdapter(RuntimeEnvironment.getApplication()).filterItems(text)) {
			BuyNativeStruct s = (BuyNativeStruct) o;
			found.add(s.stockCode + " " + s.stockName + " " + s.stockAbbr);
		}
		return found;
	}

	@Test(timeout = 60000)
	public void stockListReplacedOnlyByANewVersion() throws Exception {
		// A temporary stock list for the stub server: a version line, then rows that begin with
		// code, name and abbreviation.
		File f = File.createTempFile("stocks", ".csv");
		System.setProperty("stub.stocks", f.getPath());
		try {
			Files.write(f.toPath(), Arrays.asList("version,7", "600000,浦发银行,PFYH,10.20,0", "600036,招商银行,ZSYH,33.50,0"));
			startDb();
			assertEquals("7", prefs().getDbVersion());
			assertEquals(2, search("银行").size());
			Files.write(f.toPath(), Arrays.asList("version,8", "601398,工商银行,GSYH,5.12,0"));
			f.setLastModified(f.lastModified() + 2000);
			startDb();
			assertEquals("8", prefs().getDbVersion());
			// Version 8 replaces the whole table, so only 工商银行 remains for 银行.
			assertEquals(Arrays.asList("601398 工商银行 GSYH"), search("银行"));
			// the same version again: no records come and the table stays
			startDb();
			assertEquals(Arrays.asList("601398 工商银行 GSYH"), search("银行"));
		} finally {
			System.clearProperty("stub.stocks");
			f.delete();
		}
	}

	@Test(timeout = 60000)
	public void searchColumnFollowsTheKindOfText() throws Exception {
		startDb();
		// The default list holds these four 银行 stocks, in this order.
		assertEquals(Arrays.asList("600000 浦发银行 PFYH", "600036 招商银行 ZSYH", "601398 工商银行 GSYH", "000001 平安银行 PAYH"),
				search("银行"));
		// Digits search within the code: 0858 finds 000858.
		assertEquals(Arrays.asList("000858 五粮液 WLY"), search("0858"));
		// letters search the abbreviation (case does not matter), not the code or the name
		assertEquals(search("银行"), search("yh"));
		// A single letter searches the abbreviations, so A finds both WKA and PAYH.
		assertTrue(search("A").contains("000002 万科A WKA") && search("A").contains("000001 平安银行 PAYH"));
	}

	/**
	 * Builds one K-line day with its previous close fixed at 10.0, which is the base for the
	 * clamping.
	 */
	static StockHQKChartRes.HQKChartStruct day(String date, double open, double high, double low, double close) {
		StockHQKChartRes.HQKChartStruct d = new StockHQKChartRes.HQKChartStruct();
		d.date = date;
		d.openPrice = String.valueOf(open);
		d.highPrice = String.valueOf(high);
		d.lowPrice = String.valueOf(low);
		d.newPrice = String.valueOf(close);
		d.yesterdayClosePrice = "10.0";
		return d;
	}

	/**
	 * A response header with code 100 and the current time as the server time.
	 */
	static Head ok() {
		Head h = new Head();
		h.code = 100;
		h.serverTime = String.valueOf(System.currentTimeMillis());
		return h;
	}

	@Test(timeout = 60000)
	public void kLineDropsEmptyDaysAndClampsExtremes() throws Exception {
		NavigationActivity a = openStock(0);
		StockHQKChartRes res = new StockHQKChartRes();
		res.head = ok();
		res.body = new StockHQKChartRes.Body();
		// The fourth day has zero open, high and low, and is dropped, leaving 3 sticks. Day two's
		// low of 3 is raised to 10 × 0.44 = 4.4, and day three's high of 30 is cut to 10 × 2.22 =
		// 22.2.
		res.body.records = new ArrayList<>(Arrays.asList(day("1717200000000", 10, 11, 9.5, 10.5),
				day("1717286400000", 10, 10.8, 3, 10.2), day("1717372800000", 10, 30, 9.8, 10),
				day("1717459200000", 0, 0, 0, 10)));
		// Hands the response straight to the page's callback under the action name tpoHqKChart,
		// with no network call.
		view(a.getWindow().getDecorView(), BuyPage.class).callBack("tpoHqKChart", res, 0, BuyPage.class.getName());
		MACandleStickChart k = (MACandleStickChart) a.findViewById(R.id.stock_k_chart);
		waitFor(() -> k.getStickData() != null && k.getStickData().size() == 3);
		// below 0.44 and above 2.22 times the previous close (10) the day is cut off there
		assertEquals(4.4, k.getMinValue(), 1e-5);
		assertEquals(22.2, k.getMaxValue(), 1e-5);
	}

	/**
	 * Builds an orders response in which only the order numbers are set.
	 */
	static StockOrdersRes orders(int... numbers) {
		StockOrdersRes res = new StockOrdersRes();
		res.head = ok();
		res.body = new StockOrdersRes.Body();
		res.body.records = new ArrayList<>();
		for (int n : numbers) {
			StockOrdersRes.OrdersStateStruct o = new StockOrdersRes.OrdersStateStruct();
			o.orderNo = String.valueOf(n);
			res.body.records.add(o);
		}
		return res;
	}

	@Test(timeout = 60000)
	public void sellListMergesNewestFirstWithoutDuplicates() throws Exception {
		NavigationActivity a = openStock(0);
		SellPage page = view(a.getWindow().getDecorView(), SellPage.class);
		// The second batch repeats 10 and 30; the merged list keeps one of each and sorts numbers
		// high to low: 30, 25, 20, 10, 5.
		page.callBack("tpoTradeOrders", orders(10), 0, SellPage.class.getName());
		page.callBack("tpoTradeOrders", orders(10, 30, 20, 30, 25, 5), 0, SellPage.class.getName());
		ListAdapter rows = rows((ListView) page.findViewById(R.id.sell_list));
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			shown.add(((StockOrdersRes.OrdersStateStruct) rows.getItem(i)).orderNo);
		}
		assertEquals(Arrays.asList("30", "25", "20", "10", "5"), shown);
	}
}
