/*
 * Lists order records for trade type "YP" under the title shown in onCreate. Pages are asked for
 * with an orderNo cursor: 0 for the first page, or the last loaded order's number for the next
 * one. netFinishOk replaces or extends the shared orders list depending on loadMode, then hands it
 * to the adapter. Tapping a row opens GoldOrderDetailActivity for that order.
 */
package com.valnolor.cpb.account.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.AuCheckOrdersRes;
import com.valnolor.cpb.account.record.mode.AuCheckOrdersRes.Order;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.customview.CListView.OnMoreListener;
import com.valnolor.cpb.customview.CListView.OnRefreshListener;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.transaction.comm.detail.GoldOrderDetailActivity;

import java.util.ArrayList;

import unnamed.OrderRecordAdapter;
import unnamed.UiUtil;

public class AuCheckOrdersActivity extends BaseActivity implements
		OnMoreListener, OnRefreshListener {

	private CListView recordListView;
	private CTitle title;
	private OrderRecordAdapter orderAdapter;
	private ArrayList<Order> orders = new ArrayList<AuCheckOrdersRes.Order>();
	private int pageSize = 15;
	/**
	 * Read in netFinishOk. With 0 a non-empty response replaces the list, with 1 it is appended.
	 */
	public int loadMode = 0;// 0 下拉刷新 1加载更多
	private String tradeType = "YP";

	/**
	 * Linear scan; orders count as the same when their integer orderNo matches.
	 */
	private boolean isNewOrder(ArrayList<Order> orders, int orderNo) {
		boolean flag = true;
		for (int i = 0; i < orders.size(); i++) {
			if (orderNo == orders.get(i).orderNo) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * A null page changes nothing. An empty current list adopts the page by reference. Otherwise
	 * only unseen orderNos are appended; for example, existing 5,4 plus incoming 4,3 gives 5,4,3.
	 */
	public void addOrders(ArrayList<Order> morevalue) {
		if (morevalue == null) {
			return;
		}
		if (orders == null || orders.size() == 0) {
			orders = morevalue;
		} else {
			for (int i = 0; i < morevalue.size(); i++) {
				if (isNewOrder(orders, morevalue.get(i).orderNo)) {
					orders.add(morevalue.get(i));
				}
			}
		}
	}

	@Override
	public void netErr(String operationType, int errCode, String errMsg) {
		super.netErr(operationType, errCode, errMsg);
		recordListView.onRefreshComplete();
		recordListView.onMoreComplete();
	}

	@Override
	public void netFinishOk(String operationType, BaseRes res, String errMsg) {
		hideWaitDialog();
		if (RequestInfo.auCheckTradeRecords.getOperationType().equals(
				operationType)) {
			recordListView.onMoreComplete();
			if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				AuCheckOrdersRes offerOrderRes = (AuCheckOrdersRes) res;
				ArrayList<Order> morevalue = offerOrderRes.body.orders;
				// The old rows are cleared only when a refresh brings at least one order, so an
				// empty refresh response keeps them.
				if (loadMode == 0 && morevalue != null) {
					if (morevalue.size() != 0)
						orders.clear();
				}
				addOrders(morevalue);
				// The load-more listener is attached only here, on the first successful response.
				// Until then load-more does nothing.
				if (orderAdapter == null) {
					orderAdapter = new OrderRecordAdapter(getBaseContext());
					recordListView.setAdapter(orderAdapter);
					orderAdapter.setList(orders);

					recordListView.setMoreListener(this);
					recordListView.setMoreEnable(true);
				} else {
					orderAdapter.setList(orders);
				}
				// The no-record message is shown only on a successful response with zero orders in
				// total.
				if (orders.size() == 0) {
					UiUtil.showNoRecord(AuCheckOrdersActivity.this, "暂无黄金T+0夜盘交易记录");
				}
			} else {
				showNoteDialog(null, res.head.msg);
			}
			recordListView.onRefreshComplete();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_order_record_activity);
		recordListView = (CListView) findViewById(R.id.recordList);
		recordListView.setonRefreshListener(this);
		title = (CTitle) findViewById(R.id.titleL);
		title.setTitle("黄金T+0夜盘交易记录");
		showWaitDialog("");
		AuCheckOrdersRes.auCheckTradeRecords(getApplicationContext(), 0,
				pageSize, tradeType, this);

		recordListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// The one-row position offset maps to the adapter's list. The orderNo is turned
				// into a string by adding "".
				Intent j = new Intent(AuCheckOrdersActivity.this,
						GoldOrderDetailActivity.class);
				j.putExtra("orderNo",
						orderAdapter.getList().get(position - 1).orderNo + "");
				startActivity(j);
			}
		});

	}

	@Override
	public void onMore() {
		// With no orders yet, load-more falls back to a first-page request with loadMode 0.
		if (orders != null && orders.size() > 0) {
			loadMode = 1;
			AuCheckOrdersRes.auCheckTradeRecords(getApplicationContext(),
					orders.get(orders.size() - 1).orderNo, pageSize, tradeType,
					this);
		} else {
			loadMode = 0;
			AuCheckOrdersRes.auCheckTradeRecords(getApplicationContext(), 0,
					pageSize, tradeType, this);
		}

	}

	@Override
	public void onRefresh() {
		loadMode = 0;
		AuCheckOrdersRes.auCheckTradeRecords(getApplicationContext(), 0,
				pageSize, tradeType, this);
		// A refresh ends any pending load-more indicator right after sending its request.
		recordListView.onMoreComplete();
	}
}
