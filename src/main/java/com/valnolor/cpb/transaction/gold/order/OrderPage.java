/*
 * Shows a gold order page with three tabs, each backed by an OrderListManager over its own
 * CListView, and keeps the selected tab's orders current. Tab clicks and refresh() load the
 * selected list when it is idle. Otherwise, and on each alarm from the HqTime timer, the selected
 * list's order numbers go out in one G_tradeState query, and callBack routes the reply through
 * handleResult back into that list. currentTab drives every path: 2 selects all orders, 0 the more
 * list, 1 the empty list. The page starts paused until refresh() runs.
 */
package com.valnolor.cpb.transaction.gold.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.transaction.gold.hhq.HqTime;
import com.valnolor.cpb.transaction.gold.order.mode.G_tradeState;
import com.valnolor.cpb.transaction.stock.page.IPage;

import unnamed.LogUtil;
import unnamed.NetworkRequestManager;
import unnamed.OrderListManager;

/**
 * 委托与订单页面
 */
public class OrderPage extends FrameLayout implements View.OnClickListener,
		IPage, NetworkRequestManager.Callback {
	/** 全部委托 **/
	private OrderListManager allOrderList;
	/** 平多委托 **/
	private OrderListManager moreOrderList;
	/** 平空委托 **/
	private OrderListManager emptyOrderList;
	/** 定时器 **/
	private HqTime hqTimer;
	/** 当前选中的选项卡 **/
	private int currentTab = 2;
	private BaseActivity activity;
	public TextView allSelectText;
	public TextView moreSelectText;
	public TextView emptySelectText;
	/**
	 * Static, so one pause flag is shared by every OrderPage instance; while it is true callBack
	 * drops every reply.
	 */
	public static boolean paused = false;
	/**
	 * One-shot flag set by setForce and consumed by the next onResume, which then reloads the
	 * selected list even if it is not idle.
	 */
	private boolean forceRefresh = false;

	public OrderPage(Context context) {
		super(context);
		activity = (BaseActivity) context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sell_gold_layout, this, true);
		allSelectText = (TextView) findViewById(R.id.allSelect);
		moreSelectText = (TextView) findViewById(R.id.moreSelect);
		emptySelectText = (TextView) findViewById(R.id.emptySelect);
		allSelectText.setOnClickListener(this);
		moreSelectText.setOnClickListener(this);
		emptySelectText.setOnClickListener(this);
		// reSetData looks up the CListViews by id, so it must follow the inflate above.
		reSetData();
		hqTimer = new HqTime(new AlarmListener(), 3000);
		// Starts the page with the timer stopped and paused set, so replies are ignored until
		// refresh() runs.
		onPause();
	}

	private void showNetError(String operation, int type) {
		activity.netErr(operation, type, "");
	}

	/**
	 * 处理请求网络结果
	 * 
	 * @param operation
	 *            调用的接口
	 * @param res
	 *            返回的结果
	 */
	private void handleResult(String operation, BaseRes res) {
		// 根据不同请求返回的结果调用不同的处理
		if (RequestInfo.G_TRADE_STATE.getOperationType().equals(operation)) {
			G_tradeState gOrders = (G_tradeState) res;
			if (gOrders.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				// The reply goes to the list of the tab selected when it arrives; a non-success
				// code leaves every list unchanged.
				if (currentTab == 2 && allOrderList != null) {
					allOrderList.setOrders(gOrders.body.orders);
				} else if (currentTab == 0 && moreOrderList != null) {
					moreOrderList.setOrders(gOrders.body.orders);
				} else if (currentTab == 1 && emptyOrderList != null) {
					emptyOrderList.setOrders(gOrders.body.orders);
				}
			}
		}
	}

	/** 定时器 **/
	class AlarmListener implements HqTime.OnListener {
		@Override
		public void onAlarmClock() {
			String nums = getSelectedOrderNos();
			LogUtil.logError("OrderPage", "nums=" + nums);
			// An empty string, returned when no branch matches or the matching manager is null,
			// skips the request for this tick.
			if (!"".equals(nums)) {
				G_tradeState.gTradeState(getContext(), nums, OrderPage.this,
						RequestInfo.G_TRADE_STATE.getOperationType());
			}
		}
	}

	/**
	 * 获取当前选择的委托与订单号
	 * 
	 * @return
	 */
	private String getSelectedOrderNos() {
		String nums = "";
		if (currentTab == 2 && allOrderList != null) {
			nums = allOrderList.getOrderNos();
		} else if (currentTab == 0 && moreOrderList != null) {
			nums = moreOrderList.getOrderNos();
		} else if (currentTab == 1 && emptyOrderList != null) {
			nums = emptyOrderList.getOrderNos();
		}
		return nums;
	}

	/**
	 * 选中全部
	 * 
	 * @param status
	 */
	private void setAllSelected(boolean status) {
		// The text style is the same in both states; only the background drawable and the list
		// visibility mark the selection.
		allSelectText.setTextAppearance(getContext(), R.style.font_gray_6_16);
		allSelectText.setBackgroundResource(status ? R.drawable.order_left_s
				: R.drawable.order_left_n);
		allOrderList.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 选中平多
	 * 
	 * @param status
	 */
	private void setMoreSelected(boolean status) {
		moreSelectText.setTextAppearance(getContext(), R.style.font_gray_6_16);
		moreSelectText.setBackgroundResource(status ? R.drawable.order_middle_s
				: R.drawable.order_middle_n);
		moreOrderList.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 选中平空
	 * 
	 * @param status
	 */
	private void setEmptySelected(boolean status) {
		emptySelectText.setTextAppearance(getContext(), R.style.font_gray_6_16);
		emptySelectText.setBackgroundResource(status ? R.drawable.order_right_s
				: R.drawable.order_right_n);
		emptyOrderList.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
	}

	/** 刷新页面 **/
	public void refresh(boolean loadAll) {
		LogUtil.logInfo("OrderPage", "resume");
		// Each check tests currentTab on its own and at most one matches, so only the selected
		// list loads, and only when it is idle or loadAll is true.
		if (currentTab == 2) {
			if (allOrderList.isIdle() || loadAll) {
				allOrderList.load();
			}
		}
		if (currentTab == 0) {
			if (moreOrderList.isIdle() || loadAll) {
				moreOrderList.load();
			}
		}
		if (currentTab == 1) {
			if (emptyOrderList.isIdle() || loadAll) {
				emptyOrderList.load();
			}
		}
		// Guarded by isRun() so a timer that is already running is not started again.
		if (!hqTimer.isRun()) {
			hqTimer.run();
		}
		// Clearing paused last lets callBack accept replies again.
		paused = false;
	}

	@Override
	public void callBack(String operation, Object res, int exception, String msg) {
		// Replies that arrive after the activity starts finishing, or while the page is paused,
		// are dropped without any error report.
		if (activity.isFinishing() || paused) {
			return;
		}
		try {
			// 结果取得成功
			if (exception == 0) {
				// A failed cast here or in handleResult lands in the catch and is reported as
				// error type 2.
				BaseRes result = (BaseRes) res;
				// 用户登录信息出错
				if (result.head.code == NetworkResultInfo.SESSION_TIMEOUT
						.getValue()) {
					activity.sessionTimeout(null, result.head.msg);
					return;
				}
				handleResult(operation, result);
			}
			// 结果取得失败,取得返回号进行相应处理
			else {
				// A nonzero exception from the request manager is reported as error type 1.
				showNetError(operation, 1);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().getName(), operation + "=" + e);
			showNetError(operation, 2);
		}
	}

	/** 处理选项卡事件 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allSelect:
			currentTab = 2;
			if (allOrderList.isIdle()) {
				allOrderList.load();
			} else {
				// The list already holds data, so instead of reloading it, the states are polled
				// at once rather than at the next tick; currentTab is already set, so the poll
				// reads the new tab.
				hqTimer.getListener().onAlarmClock();
			}
			setAllSelected(true);
			setMoreSelected(false);
			setEmptySelected(false);
			break;
		case R.id.moreSelect:
			currentTab = 0;
			if (moreOrderList.isIdle()) {
				moreOrderList.load();
			} else {
				hqTimer.getListener().onAlarmClock();
			}
			setAllSelected(false);
			setMoreSelected(true);
			setEmptySelected(false);
			break;
		case R.id.emptySelect:
			currentTab = 1;
			if (emptyOrderList.isIdle()) {
				emptyOrderList.load();
			} else {
				hqTimer.getListener().onAlarmClock();
			}
			setAllSelected(false);
			setMoreSelected(false);
			setEmptySelected(true);
			break;
		}
	}

	@Override
	public void onPause() {
		hqTimer.stopTime();
		paused = true;
	}

	@Override
	public void onResume() {
		// Consumes the one-shot flag so later resumes reload only idle lists.
		refresh(forceRefresh);
		forceRefresh = false;
	}

	@Override
	public void reSetData() {
		// The second argument is the tab code that currentTab uses for this list.
		allOrderList = new OrderListManager(activity, 2,
				(CListView) findViewById(R.id.allOrderList));
		moreOrderList = new OrderListManager(activity, 0,
				(CListView) findViewById(R.id.moreOrderList));
		emptyOrderList = new OrderListManager(activity, 1,
				(CListView) findViewById(R.id.emptyOrderList));
	}

	public void setForce(boolean b) {
		this.forceRefresh = b;
	}
}
