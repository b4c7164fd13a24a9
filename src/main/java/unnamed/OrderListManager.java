/*
 * Keeps one list of open orders, its adapter and its CListView in step. load requests the first
 * page with cursor "0", and the list's more listener requests the next page using the last order's
 * number as the cursor. Both kinds of reply arrive in callBack, which reads the refreshing flag
 * set when the request was sent to decide whether to replace or append, and which completion to
 * signal. getOrderNos supplies the comma-joined numbers for status polling, and setOrders merges
 * the polled states back in by order number.
 */
package unnamed;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.transaction.gold.order.mode.G_tradeOrders;
import com.valnolor.cpb.transaction.gold.order.mode.G_tradeState;

import java.util.ArrayList;

/**
 * 卖出页一个选项卡的未平仓单列表：加载第一页、下拉刷新、加载更多，合并轮询得到的订单状态
 */
public class OrderListManager implements NetworkRequestManager.Callback {
	/** 每页笔数 **/
	private static final int LIMIT = 10;
	private BaseActivity activity;
	/** 买入类别：2全部，0多，1空 **/
	private int type;
	private CListView listView;
	/**
	 * The adapter holds this same list, so clearing or adding here followed by
	 * notifyDataSetChanged is how the rows update.
	 */
	private ArrayList<G_tradeOrders.Order> orders = new ArrayList<G_tradeOrders.Order>();
	/**
	 * Wraps this manager's order list and is set on the CListView in the constructor.
	 */
	private GoldOrderAdapter adapter;
	/** 还没有加载过 **/
	private boolean idle = true;
	/** 当前请求是第一页（刷新）还是下一页 **/
	private boolean refreshing = true;

	public OrderListManager(BaseActivity activity, int type, CListView listView) {
		this.activity = activity;
		this.type = type;
		this.listView = listView;
		adapter = new GoldOrderAdapter(activity, orders);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load();
			}
		});
		listView.setMoreListener(new CListView.OnMoreListener() {
			@Override
			public void onMore() {
				// With no orders there is no cursor to page from, so the footer is closed without
				// a request.
				if (orders.isEmpty()) {
					listView.onMoreComplete();
					return;
				}
				// Cleared before sending, so callBack appends the page and closes the footer
				// instead of the header.
				refreshing = false;
				// 下一页从最后一单的单号开始
				G_tradeOrders.gTradeOrders(OrderListManager.this.activity, OrderListManager.this.type,
						orders.get(orders.size() - 1).orderNo, LIMIT, OrderListManager.this,
						RequestInfo.G_TRADE_ORDERS.getOperationType());
			}
		});
	}

	public boolean isIdle() {
		return idle;
	}

	/** 加载第一页 **/
	public void load() {
		// Marks the request as a first page, so callBack clears the old rows before adding the new
		// ones.
		refreshing = true;
		activity.showWaitDialog("");
		// "0" is the cursor for the first page.
		G_tradeOrders.gTradeOrders(activity, type, "0", LIMIT, this,
				RequestInfo.G_TRADE_ORDERS.getOperationType());
	}

	/** 当前列表的单号，逗号隔开 **/
	public String getOrderNos() {
		// Orders "A1" and "A2" give "A1,A2"; an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (G_tradeOrders.Order order : orders) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(order.orderNo);
		}
		return sb.toString();
	}

	/** 按单号合并轮询得到的状态、浮动盈亏和最新价 **/
	public void setOrders(ArrayList<G_tradeState.OrderState> states) {
		if (states == null) {
			return;
		}
		for (G_tradeState.OrderState state : states) {
			for (G_tradeOrders.Order order : orders) {
				// Every order with a matching number is updated. States whose numbers are not in
				// the list are skipped, and orders with a null number never match.
				if (order.orderNo != null && order.orderNo.equals(state.orderNo)) {
					order.orderState = state.orderState;
					order.orderStateDesc = state.orderStateDesc;
					order.floatingProfitLoss = state.floatingProfitLoss;
					order.newPrice = state.newPrice;
				}
			}
		}
		// Refreshes the rows even when nothing matched.
		adapter.notifyDataSetChanged();
	}

	public void setVisibility(int visibility) {
		listView.setVisibility(visibility);
	}

	private void complete() {
		if (refreshing) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
	}

	@Override
	public void callBack(String operation, Object res, int statusCode, String contextTag) {
		// The wait dialog is hidden before the finishing check, so it goes away even when the
		// reply is otherwise dropped.
		activity.hideWaitDialog();
		if (activity.isFinishing()) {
			return;
		}
		try {
			if (statusCode == 0) {
				BaseRes result = (BaseRes) res;
				// Session expiry is checked before the cast below, and it returns without closing
				// the header or footer.
				if (result.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
					activity.sessionTimeout(null, result.head.msg);
					return;
				}
				G_tradeOrders gOrders = (G_tradeOrders) result;
				if (gOrders.head.code == NetworkResultInfo.SUCCESS.getValue()) {
					if (refreshing) {
						orders.clear();
					}
					orders.addAll(gOrders.body.orders);
					// Only a successful page marks the list as loaded.
					idle = false;
					adapter.notifyDataSetChanged();
					// 满一页才可能还有下一页
					listView.setMoreEnable(gOrders.body.orders.size() >= LIMIT);
				} else {
					activity.showNoteDialog(null, gOrders.head.msg);
				}
				// Both success and a business error close the header or footer that the request
				// opened.
				complete();
			} else {
				complete();
				// A non-zero status is reported as kind 1; exceptions thrown while reading the
				// reply, such as a failed cast, are reported as kind 2.
				activity.netErr(operation, 1, "");
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().getName(), operation + "=" + e);
			complete();
			activity.netErr(operation, 2, "");
		}
	}
}
