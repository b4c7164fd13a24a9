/*
 * Lists settled orders in a CListView that supports pull to refresh and loading more at the
 * bottom, and opens the full record activity from the record_more link. onResume loads the first
 * page when no rows are held. Pull to refresh reloads from startId 0, and load more asks for rows
 * after the last held orderNo. callBack passes replies to handleResult, which replaces or extends
 * the orders list and pushes it into the adapter. isRefreshing decides which list indicator closes
 * when the reply comes back.
 */
package com.valnolor.cpb.transaction.gold.settlement;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.AuCheckOrdersActivity;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.transaction.stock.page.IPage;

import java.util.ArrayList;

import unnamed.GoldSettlementAdapter;
import unnamed.LogUtil;
import unnamed.NetworkRequestManager;
import unnamed.StatisticsUtil;

/**
 * 结算列表页面
 */
public class SettlementPage extends RelativeLayout implements IPage, NetworkRequestManager.Callback{
	/**
	 * Starts true so the reply to the first load from onResume closes the refresh indicator.
	 */
	protected boolean isRefreshing = true;
	/**
	 * Only zero versus nonzero matters: zero makes the next successful reply clear the held rows
	 * before appending. The value is never sent to the server.
	 */
	private int pageIndex = 0;
	private BaseActivity activity;
	private CListView settlementList;
	private ArrayList<G_settlement.Settlement> orders;
	private GoldSettlementAdapter adapter;
	
	public SettlementPage(Context context) {
		super(context);
		activity = (BaseActivity) context;
		initView();
		setListeners();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.settlement_layout, this, true);
		settlementList = (CListView) findViewById(R.id.settlement_list);
		settlementList.setHeaderDividersEnabled(false);
		settlementList.setFooterDividersEnabled(false);
		TextView recordMore = (TextView) findViewById(R.id.record_more);
		recordMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.trackEvent(activity, "CPB_TRADE_ORDER_RECORD");
				Intent intent = new Intent(activity, AuCheckOrdersActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	private void handleError(String operation, int type, String msg) {
		activity.netErr(operation, type, msg);
		// Only settlement replies own the list indicators, so other operations just report the
		// error.
		if (RequestInfo.G_CHECK_OUT_ORDERS.getOperationType().equals(operation)) {
			if (isRefreshing) {
				settlementList.onRefreshComplete();
			} else {
				settlementList.onMoreComplete();
			}
		}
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
		if (RequestInfo.G_CHECK_OUT_ORDERS.getOperationType().equals(operation)) {
			G_settlement gSettlement = (G_settlement) res;
			if (gSettlement.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				// The first reply's list becomes the page's list, and later replies are copied
				// into it. E.g. after 10 rows, a load-more reply of 10 makes 20, while a refresh
				// (pageIndex 0) of 10 leaves 10.
				if(orders == null){
					orders = gSettlement.body.orders;
				}else{
					if(pageIndex == 0 && orders != null){
						orders.clear();
					}
					for(G_settlement.Settlement order : gSettlement.body.orders){
						orders.add(order);
					}
				}
				// The adapter is created on the first successful reply and reused afterwards.
				if(adapter == null){
					adapter = new GoldSettlementAdapter(activity);
					settlementList.setAdapter(adapter);
					adapter.setList(orders);
				}else{
					adapter.setList(orders);
					adapter.notifyDataSetChanged();
				}
				// An empty page turns load more off; any non-empty page, even one shorter than 10,
				// keeps it on.
				settlementList.setMoreEnable(gSettlement.body.orders.size()>0);
				LogUtil.logDebug("SettlementPage", "size="+orders.size());
			} else {
				activity.showNoteDialog(null, gSettlement.head.msg);
			}
			// Runs for both success and non-success codes, so the settlement request's indicator
			// closes either way.
			if (isRefreshing) {
				settlementList.onRefreshComplete();
			} else {
				settlementList.onMoreComplete();
			}
		}
	}

	private void setListeners() {
		settlementList.setonRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				pageIndex = 0;
				((BaseActivity) getContext()).showWaitDialog("");
				// pageIndex is 0 here, so it doubles as the first-page startId; load more is
				// disabled until a reply sets it again.
				loadPage(activity,pageIndex, 10, SettlementPage.this);
				settlementList.setMoreEnable(false);
			}
		});
		settlementList.setMoreListener(new CListView.OnMoreListener() {
			@Override
			public void onMore() {
				// Load more needs a last row to take its orderNo from, so it does nothing while
				// the list is null or empty.
				if (orders == null || orders.size() == 0) {
					return;
				}
				isRefreshing = false;
				pageIndex++;
				loadPage(activity,orders.get(orders.size() - 1).orderNo, 10, SettlementPage.this);
			}
		});
	}
	
	/**
	 *  加载页面
	 *  
	 * @param startId  分页请求开始ID
	 * @param pageSize  请求的条数
	 * @param callback 异步回调
	 */
	public void loadPage(BaseActivity activity,int startId, int pageSize, NetworkRequestManager.Callback callback){
		activity.showWaitDialog("");
		G_settlement.gSettlement(activity,startId, pageSize, callback, RequestInfo.G_CHECK_OUT_ORDERS.getOperationType());
	}

	/**
	 *  加载第一页
	 *  
	 * @param callback 异步回调
	 */
	public void loadFirstPage(NetworkRequestManager.Callback callback){
		activity.showWaitDialog("");
		G_settlement.gSettlement(getContext(),0, 10, callback, RequestInfo.G_CHECK_OUT_ORDERS.getOperationType());
	}
	
	@Override
	public void callBack(String operation, Object res, int exception, String msg) {
		try {
			// 结果取得成功
			if (exception == 0) {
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
				handleError(operation,1, "");
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().getName(), operation + "=" + e);
			handleError(operation,2, "");
		}finally{
			// Hides the wait dialog that loadPage or loadFirstPage opened on every path, including
			// the session-timeout return.
			activity.hideWaitDialog();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		// Reloads only when no rows are held, so returning to the page keeps the rows already
		// loaded.
		if (orders == null || orders.isEmpty()) {
			loadFirstPage(this);
		}
	}

	@Override
	public void reSetData() {
		if(null != orders){
			orders.clear();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
		// Setting the list to null makes the next successful reply install its own list instead of
		// appending.
		orders = null;
	}

}
