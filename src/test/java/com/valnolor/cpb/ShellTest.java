/*
 * Drives the trading shell, NavigationActivity, under Robolectric against the stub server. Before
 * each test a fresh member is logged in through UserPrefs, and the gold market's session start is
 * set relative to the current clock. The shell is then opened on a product, and the tests check
 * its title, balance, side menu, quote page, countdown text, re-login path and web pages. Every
 * controller the shell helpers open is recorded so that the @After step can pause it and reset
 * GoldMarket. Several checks need real time to pass, because the quote page's timers run on their
 * own thread; resume and tick sleep before settling the main looper.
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
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.android.app.encrypt.JniEncryptI;
import com.raltator.android.app.encrypt.OpenUDID;
import com.raltator.android.app.encrypt.PasswordEncrypt;
import com.valnolor.cpb.account.MyAccountActivity;
import com.valnolor.cpb.transaction.NavigationActivity;
import com.valnolor.cpb.transaction.ProductList;
import com.valnolor.cpb.transaction.WebActivity;
import com.valnolor.cpb.transaction.gold.hhq.DrawWave;
import com.valnolor.cpb.transaction.gold.hhq.HhqPage;
import com.valnolor.cpb.transaction.gold.hhq.WorkDayView;
import com.valnolor.cpb.user.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.GoldMarket;
import stub.server.GoldOps;
import stub.server.Member;
import unnamed.BuyAndSellFragment;
import unnamed.ComingSoonGoldNoonFragment;
import unnamed.GoldTransactionFragment;
import unnamed.UserPrefs;

/**
 * The trading shell, the gold quote page and the live tab and web pages.
 */
public class ShellTest extends AppTest {
	/**
	 * The member whose nickname and balance the shell shows; a new one is made for each test.
	 */
	private Member member;
	/**
	 * Filled by open() and by tests that build controllers themselves; close() pauses each one.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void login() {
		// The suffix is 10000000 plus at most 89999998, so it always has eight digits and the
		// mobile has eleven. A new member per test keeps the stub server's state apart.
		member = server.newMember("138" + (10000000 + (int) (Math.random() * 89999999)));
		member.nickname = "金先生";
		member.balance = new BigDecimal("1234.5");
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		// Wraps the token from server.login in a cookie string, so the app's requests carry this
		// member's session.
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.setCurrent(member.mobile);
		prefs.setMemberId(member.memberId);
		prefs.setNickname(member.nickname);
		// Left empty here; shell() and the tests set the product they need.
		prefs.setProductType("");
		prefs.commit();
	}

	/** Pausing the screens stops their timers. */
	@After
	public void close() {
		for (ActivityController<?> c : opened) {
			c.pause();
		}
		// Undoes setOpen so that one test's session time does not carry into the next.
		GoldMarket.get().reset();
	}

	/** The gold session opened this many seconds ago, on every day. */
	private static void sessionStartedAgo(int seconds) {
		// At 10:00:00 (second 36000) with 1000 the session opens at second 35000, which is
		// 09:43:20.
		GoldMarket.get().setOpen(LocalTime.now().toSecondOfDay() - seconds, true);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * 300 ms of looper time lets the side menu's slide finish before isOpen or the title is
	 * checked.
	 */
	private static void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		settle();
	}

	/**
	 * setup() runs create, start and resume; settle() then lets the stub server's answers reach
	 * the screen.
	 */
	private NavigationActivity open(Intent intent) {
		ActivityController<NavigationActivity> c = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
		opened.add(c);
		settle();
		return c.get();
	}

	/**
	 * The product goes both into the intent and into UserPrefs, because the shell may read either
	 * one.
	 */
	private NavigationActivity shell(String product) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
				.putExtra("tag", 0).putExtra("product_type", product);
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setProductType(product);
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).commit();
		return open(intent);
	}

	/**
	 * Climbs from the chart view to the HhqPage that holds it. The precondition is that the chart
	 * sits inside an HhqPage.
	 */
	private static HhqPage hhq(Activity a) {
		View v = a.findViewById(R.id.surfaceView);
		while (!(v instanceof HhqPage)) {
			v = (View) v.getParent();
		}
		return (HhqPage) v;
	}

	@Test
	public void pickProductAndUseTheShell() {
		sessionStartedAgo(1000);
		ProductList list = Robolectric.setupActivity(ProductList.class);
		ListView rows = (ListView) list.findViewById(R.id.product_list);
		// Row 1 is the second row; choosing it must start the shell with product YP and finish the
		// list.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("YP", next.getStringExtra("product_type"));
		assertTrue(list.isFinishing());

		NavigationActivity nav = open(next);
		assertEquals("黄金夜盘", text(nav, R.id.titleText));
		assertEquals("金先生", text(nav, R.id.nickname));
		// The balance 1234.5 is shown with two decimals.
		assertEquals("余额：1234.50", text(nav, R.id.balance));

		// 侧边菜单: 打开后切换到股票, 再切到黄金午盘 (敬请期待)
		member.balance = new BigDecimal("99");
		// The balance is changed on the server before the menu opens; opening the menu fetches it
		// again, so 99.00 appears.
		nav.findViewById(R.id.leftBtn).performClick();
		animate();
		assertTrue(nav.isOpen());
		assertEquals("余额：99.00", text(nav, R.id.balance));
		nav.findViewById(R.id.stock).performClick();
		animate();
		assertFalse(nav.isOpen());
		assertEquals("股票", text(nav, R.id.titleText));
		assertTrue(nav.findFragment(BuyAndSellFragment.class.getName()).isVisible());
		nav.findViewById(R.id.gold_noon).performClick();
		animate();
		assertEquals("黄金午盘", text(nav, R.id.titleText));
		assertTrue(nav.findFragment(ComingSoonGoldNoonFragment.class.getName()).isVisible());
		// Choosing gold noon also stores its product type, WP, in UserPrefs.
		assertEquals("WP", UserPrefs.getInstance(nav).getProductType());

		// 账户按钮
		nav.findViewById(R.id.rightBtn).performClick();
		assertEquals(MyAccountActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
	}

	/** The shell built again from its saved state, as after a rotation: its menu, title and product switch work. */
	@Test
	public void shellRecreatedFromSavedState() {
		sessionStartedAgo(1000);
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setProductType("YP");
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).commit();
		ActivityController<NavigationActivity> c = Robolectric.buildActivity(NavigationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra("product_type", "YP")).setup();
		opened.add(c);
		settle();
		// recreate() destroys the activity and builds it again from its saved instance state; the
		// second settle lets reloaded data land.
		c.recreate();
		settle();
		NavigationActivity nav = c.get();
		assertEquals("黄金夜盘", text(nav, R.id.titleText));
		assertEquals("金先生", text(nav, R.id.nickname));
		nav.findViewById(R.id.stock).performClick();
		animate();
		assertEquals("股票", text(nav, R.id.titleText));
		// After the switch to stock, the gold fragment still exists but is hidden.
		assertFalse(nav.findFragment(GoldTransactionFragment.class.getName()).isVisible());
	}

	@Test
	public void goldQuoteChartNoticesAndCountdown() {
		sessionStartedAgo(1000);
		NavigationActivity nav = shell("YP");
		HhqPage page = hhq(nav);
		// The buy price must have exactly two decimals.
		assertTrue(text(page, R.id.buyPrice).matches("\\d+\\.\\d\\d"));
		assertTrue(text(page, R.id.handNum).endsWith("手"));
		assertEquals("Au(T+D)上海黄金交易所", text(page, R.id.organization));
		// 开盘 1000 s: 16 个分钟点
		assertEquals(16, ((DrawWave) page.findViewById(R.id.surfaceView)).priceSequences.size());
		// The session opened 1000 s ago, so it is in trading and counts down to the close; the
		// text itself is the failure message.
		assertTrue(text(page, R.id.des), text(page, R.id.des).startsWith("距收盘 "));
		// 每第 3 个分钟定时取公告; onResume 让定时器立即触发
		for (int i = 0; i < 3 && text(page, R.id.msg).isEmpty(); i++) {
			// Runs up to three pause and resume cycles, each waiting up to 2 s, until the notice
			// text arrives.
			resume(page, () -> !text(page, R.id.msg).isEmpty());
		}
		assertTrue(text(page, R.id.msg).contains("黄金夜盘交易时间"));
	}

	/** A session idle past the server's limit: the next tap on the quote page goes to log in again, then back to the shell. */
	@Test
	public void idleSessionGoesBackToLogIn() {
		sessionStartedAgo(1000);
		// The stored pay password is the SHA-256 of the text typed on the login screen later.
		member.payPwd = JniEncryptI.instance().sha256("abc135");
		OpenUDID.getOpenUDID();
		UserPrefs.getInstance(RuntimeEnvironment.getApplication()).commit();
		PasswordEncrypt.saveInfo(member.memberId, "0 1 2 5", "1", "0");
		NavigationActivity nav = shell("YP");
		// The idle limit is 600 s and the server clock moves 601 s, one second past the limit.
		System.setProperty("stub.sessionIdle", "600");
		server.advance(601_000);
		try {
			nav.findViewById(R.id.buyMoreBtn).performClick();
			settle();
			Intent relogin = shadowOf(nav).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
			// The shell finishes itself when it sends the user to log in.
			assertTrue(nav.isFinishing());
			ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, relogin).setup();
			opened.add(c);
			settle();
			// The mobile is typed in the spaced form that LoginTestBase.spaced produces.
			type(c.get(), R.id.edit_phone_num, LoginTestBase.spaced(member.mobile));
			type(c.get(), R.id.edit_pay_pwd, "abc135");
			click(c.get(), R.id.btn_login);
			assertEquals(NavigationActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Runs even when an assertion fails, so later tests see the normal idle limit and
			// server clock.
			System.clearProperty("stub.sessionIdle");
			server.advance(-601_000);
		}
	}

	/** The minute tick reloads the chart from 600 s before open to 300 s after, and 300 s after close. */
	@Test
	public void chartReloadsAroundOpenAndCloseElseAppends() {
		// Pairs with reload: 100 s after the open and 100 s after the close fall inside the reload
		// windows, while 1000 s after each does not.
		int[] ago = {100, 1000, GoldMarket.MINUTES * 60 + 100, GoldMarket.MINUTES * 60 + 1000};
		boolean[] reload = {true, false, true, false};
		for (int i = 0; i < ago.length; i++) {
			sessionStartedAgo(ago[i]);
			NavigationActivity nav = shell("YP");
			HhqPage page = hhq(nav);
			// Waits until the page has learned the market time from its first tick.
			resume(page, () -> page.marketTime > 0);
			// An empty from means the whole chart was requested; otherwise the request appends
			// from the page's marketTime.
			String from = GoldOps.lastChartFrom(member);
			assertTrue(page.marketTime > 0);
			assertEquals("started " + ago[i] + " s ago: " + from, reload[i], from.isEmpty());
			if (!reload[i]) {
				assertEquals(page.marketTime, Long.parseLong(from));
			}
		}
	}

	@Test
	public void countdownTextByDayDifference() {
		// A plain activity only supplies a context for the WorkDayView.
		Activity a = Robolectric.setupActivity(Activity.class);
		WorkDayView v = new WorkDayView(a, null);
		// now is today at 10:00 local time, in epoch seconds.
		long now = LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		long day = 86400;
		long open = now + 11 * 3600; // 21:00
		// Opens 3, 2, 1 and 0 days ahead show a full date, then 后天, 明天 and 今天.
		String[][] cases = {
				{"" + (open + 3 * day), new SimpleDateFormat("yyyy-MM-dd").format(new Date((open + 3 * day) * 1000)) + " 21:00 开盘"},
				{"" + (open + 2 * day), "后天 21:00 开盘"},
				{"" + (open + day), "明天 21:00 开盘"},
				{"" + open, "今天 21:00 开盘"},
		};
		for (String[] c : cases) {
			long start = Long.parseLong(c[0]);
			// The arguments are the start, the end (5.5 h later) and the current time in
			// milliseconds; the extra 345 ms must not change the day text.
			v.ctr(start, start + 19800, now * 1000 + 345);
			assertEquals(c[1], text(v, R.id.des));
		}
		// 不到 2 小时开盘、交易中: 每秒倒计时; 已收盘
		v.ctr(now + 3600, now + 3600 + 19800, now * 1000);
		// The open is 3600 s away; after one tick of the per-second timer within 300 ms, the text
		// reads 00:59:59.
		tick();
		assertEquals("距开盘 00:59:59", text(v, R.id.des));
		// The session started 60 s ago and closes in 7200 s, so after one tick it is 01:59:59.
		v.ctr(now - 60, now + 7200, now * 1000);
		tick();
		assertEquals("距收盘 01:59:59", text(v, R.id.des));
		// The session ended 60 s ago; zero is shown at once with full-width colons and needs no
		// tick.
		v.ctr(now - 19860, now - 60, now * 1000);
		assertEquals("距收盘 00：00：00", text(v, R.id.des));
		// Stops the per-second timer so that it does not outlive the test.
		v.stopTime();
	}

	/** Restarts the page's timers; their first tick comes from a Timer thread, so wait up to 2 s for what it brings. */
	private static void resume(HhqPage page, BooleanSupplier arrived) {
		// Pausing first lets onResume start the timers again from scratch.
		page.onPause();
		page.onResume();
		// 200 waits of 10 ms give the 2 s limit.
		for (int i = 0; i < 200 && !arrived.getAsBoolean(); i++) {
			tick(10);
		}
		settle();
	}

	private static void tick() {
		tick(300);
	}

	private static void tick(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrows the interrupt unchecked so the helpers need no throws clause.
			throw new RuntimeException(e);
		}
		settle();
	}

	@Test
	public void liveTabAndWebPages() {
		// No session time is set here, so GoldMarket runs from its reset state.
		NavigationActivity nav = shell("YP");
		nav.findViewById(R.id.live).performClick();
		settle();
		// The live page's WebView is the first child of the webviewid container.
		WebView live = (WebView) ((ViewGroup) nav.findViewById(R.id.webviewid)).getChildAt(0);
		assertTrue(shadowOf(live).getLastLoadedUrl().endsWith("/h5/live.html?productType=YP"));
		// 页面加载完 (进度 100) 后等待框关闭
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		nav.findViewById(R.id.insturction).performClick();
		Intent intent = shadowOf(nav).getNextStartedActivity();
		// Builds the page from the intent the shell started, as the system would.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("新手指引", text(web, R.id.titleText));
		WebView page = (WebView) web.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/h5/instruction.html"));
		web.findViewById(R.id.leftBtn).performClick();
		// The left button closes the web page.
		assertTrue(web.isFinishing());
	}
}
