/*
 * Shows settled stock orders in a paged pull-to-refresh list, with a link that opens
 * OfferOrderRecordActivity. Requests go through callBack, which drops results for a finishing
 * activity and handles session timeouts before netFinishOk updates the list. mWaitCount counts
 * pending waits: the first pending request shows the wait dialog, and it is hidden when the count
 * returns to zero. Unlike the sell page there is no polling, and onResume loads only when the list
 * is empty.
 */
package com.valnolor.cpb.transaction.stock.page;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.OfferOrderRecordActivity;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.transaction.stock.page.mode.StockSettlementRes;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.NetworkRequestManager;
import unnamed.SettlementAdapter;

public class StockSettlementPage extends RelativeLayout implements IPage, NetworkRequestManager.Callback{

	private static final int COUNT = 15;
	// 刷新
	private static final int LIST_REQUEST_TYPE_REFRESH = 0;
	// 更多
	private static final int LIST_REQUEST_TYPE_MORE = 1;

	private BaseActivity mContext;

	private CListView mSettlementList;
	
	SettlementAdapter mAdapter;
	
	private int mRequestType = LIST_REQUEST_TYPE_REFRESH;
	
	private ArrayList<StockSettlementRes.SettlementStruct> mSettlementState;
	
	/**
	 * Pending wait count; e.g. two shows give 2 with the dialog shown once, and it closes only
	 * after the second hide.
	 */
	private AtomicInteger mWaitCount = new AtomicInteger(0);
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.record_more:
				Intent intent = new Intent(mContext, OfferOrderRecordActivity.class);
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	public StockSettlementPage(Context context) {
		super(context);
		mContext = (BaseActivity) context;
		init();
	}

	private void init() {
		LayoutInflater flater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flater.inflate(R.layout.settlement_layout, this, true);
		TextView mRecordMore = (TextView) findViewById(R.id.record_more);
		mRecordMore.setText(R.string.trade_record_more);
		mRecordMore.setOnClickListener(mClickListener);
		mSettlementList = (CListView) findViewById(R.id.settlement_list);
		mSettlementList.setHeaderDividersEnabled(false);
		mSettlementList.setFooterDividersEnabled(false);
		setListListener();
	}
	
	private void showWaitNote(){
		if(mWaitCount.incrementAndGet() == 1){
			mContext.showWaitDialog(null);
		}
	}
	
	private void hideWaitNote(){
		if(mWaitCount.decrementAndGet() == 0){
			mContext.hideWaitDialog();
		}
		// Hides can outnumber shows, because pull-to-refresh and paging responses call
		// hideWaitNote without a matching show; the count then goes from 0 to -1 and is put back
		// to 0.
		mWaitCount.compareAndSet(-1, 0);
	}

	private void stockSettlementRequest(){
		stockSettlementRequest("0",COUNT);
		
	}

	private void stockSettlementRequest(String orderNo, int count){
		StockSettlementRes.stockSettlement(orderNo, count, this, StockSettlementPage.class.getName());
		
	}
	/**
	 * Errors only end the dialog and list indicators; no message is shown and both arguments are
	 * unused.
	 */
	private void netErr(String operationType, int errorType) {
		hideWaitNote();
		mSettlementList.onRefreshComplete();
		mSettlementList.onMoreComplete();
	}
	
	private void netFinishOk(String operationType, BaseRes res) {
		if (RequestInfo.S_TPO_CHECK_OUT_ORDERS.getOperationType().equals(operationType)) {
			hideWaitNote();
			mSettlementList.onRefreshComplete();
			mSettlementList.onMoreComplete();
			// The adapter is created on the first list response and then reused.
			if (mAdapter == null) {
				mAdapter = new SettlementAdapter(getContext());
				mSettlementList.setAdapter(mAdapter);
			}
			StockSettlementRes settlementRes = (StockSettlementRes) res;
			if(settlementRes.head.code == NetworkResultInfo.SUCCESS.getValue()){
				if(mSettlementState == null ){
					// The first response is copied into a new list that the adapter shares; later
					// pages are appended in server order without removing duplicates.
					mSettlementState = new ArrayList<StockSettlementRes.SettlementStruct>(settlementRes.body.records);
					mAdapter.setList(mSettlementState);
				}else{
					// A refresh clears the rows and re-enables paging; a "more" page that comes
					// back empty turns paging off.
					if(mRequestType == LIST_REQUEST_TYPE_REFRESH){
						mSettlementState.clear();
						mSettlementList.setMoreEnable(true);
					}else {
						mSettlementList.setMoreEnable(!settlementRes.body.records.isEmpty());
					}
					for(StockSettlementRes.SettlementStruct stateStrut: settlementRes.body.records){
						mSettlementState.add(stateStrut);
					}
				}
				mAdapter.notifyDataSetChanged();
			}else{
				((BaseActivity) getContext()).showNoteDialog("提示", settlementRes.head.msg);
			}
		}
	}
	
	private void setListListener() {
		if (mSettlementList != null) {
			mSettlementList.setMoreListener(new CListView.OnMoreListener() {
				@Override
				public void onMore() {
					if (mSettlementState != null) {
						if(mSettlementState.size() == 0){
							return ;
						}
						mRequestType = LIST_REQUEST_TYPE_MORE;

						// The next page starts from the last loaded order number.
						stockSettlementRequest(mSettlementState.get(mSettlementState.size() - 1).orderNo,
								COUNT);
					}
				}
			});
			mSettlementList.setonRefreshListener(new CListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mRequestType = LIST_REQUEST_TYPE_REFRESH;
					stockSettlementRequest();
				}
			});
		}
	}
	
	@Override
	public void callBack(String operationType, Object datas, int code, String requestTag) {
		// Responses that arrive after the activity starts finishing are ignored.
		if (mContext.isFinishing()) {
			return;
		}
		try {
			// Code 0 means data came back; a session timeout is handled here and stops dispatch.
			if (code == 0) {
				BaseRes baseRes = (BaseRes) datas;
				if (baseRes.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()){
					mContext.sessionTimeout(null, baseRes.head.msg);
					return;
				}
				netFinishOk(operationType, baseRes);
			} else {
				netErr(operationType, 1);
			}
		} catch (Exception e) {
			netErr(operationType, 2);
		}

	}
	@Override
	public void onPause() {
		// Pausing with nothing pending still decrements; the reset in hideWaitNote keeps the count
		// at 0.
		hideWaitNote();
	}

	@Override
	public void onResume() {
		// Loads only when the list is empty; a resumed page that has rows keeps them until the
		// user pulls to refresh.
		if(mSettlementState == null || mSettlementState.isEmpty()){
			showWaitNote();
			mRequestType = LIST_REQUEST_TYPE_REFRESH;
			stockSettlementRequest();
		}

	}

	@Override
	public void reSetData() {
		
	}

	
}
