/*
 * Shows the user's stock orders in a paged pull-to-refresh list, lets a row start a sell, and
 * polls the states of the rows on screen on a timer. Every request passes this page as its
 * callback. callBack drops results for a finishing activity and handles session timeouts, then
 * netFinishOk dispatches by operation type to the list, sell or poll branch. mOrdersState is
 * shared by the adapter, the poller and the paging listener, so pages after the first are merged
 * by order number. onResume starts the timer and loads the first page when needed; onPause stops
 * the timer.
 */
package com.valnolor.cpb.transaction.stock.page;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.transaction.gold.hhq.HqTime;
import com.valnolor.cpb.transaction.stock.page.mode.StockOrderRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockOrdersRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockSellRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.NetworkRequestManager;
import unnamed.SellOrderAdapter;

public class SellPage extends RelativeLayout implements SellOrderAdapter.SellListener,
		IPage, NetworkRequestManager.Callback {	

	/**
	 * Page size sent with every list request, for both refresh and more.
	 */
	private static final int COUNT = 15;
	// 刷新
	private static final int LIST_REQUEST_TYPE_REFRESH = 0;
	// 更多
	private static final int LIST_REQUEST_TYPE_MORE = 1;
	
	private CListView mSellList;

	private BaseActivity mContext;

	private SellOrderAdapter mAdapter;

	// 卖出中
	private static final int ORDER_SELL_ING = 0;
	//成功
	private static final int ORDER_SELL_S = 1;
	//失败
	private static final int ORDER_SELL_F = 2;
	//未知
	private static final int ORDER_SELL_UNKNOW = -1;
	
	/**
	 * Sell progress of mSellingNo. onSell sets it to in progress, the sell response sets success
	 * or failure, and a head-level failure sets unknown; refreshOrderState reads it.
	 */
	private int mSellSuccess = ORDER_SELL_UNKNOW;
	
	private String mSellingNo;
	
	private HqTime mSellTime;
	
	private int mRequestType = LIST_REQUEST_TYPE_REFRESH;

	/**
	 * Poll tick counter that netErr uses to thin out poll error messages.
	 */
	private int mErrCount = 0;
	
	//用于展示的orders state
	private List<StockOrdersRes.OrdersStateStruct> mOrdersState;
	/**
	 * Range of visible rows that getOrdersNo last used to build a poll request.
	 */
	private int mBeginNo;
	private int mEndNo;
	
	/**
	 * When true, the next onResume reloads the first page even if rows are already loaded; that
	 * reload clears it.
	 */
	private boolean mForce = false;
	
	public SellPage(Context context) {
		super(context);
		mContext = (BaseActivity) context;
		init();
	}

	private void init() {
		LayoutInflater flater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flater.inflate(R.layout.sell_stock_layout, this, true);
		mSellList = (CListView) findViewById(R.id.sell_list);
		mSellList.setHeaderDividersEnabled(false);
		mSellList.setFooterDividersEnabled(false);
		
		// Each tick of this timer calls HqTimeListener.onAlarmClock, which polls order states.
		mSellTime = new HqTime(new HqTimeListener(), 3000);
		
		setListListener();
	}

	class HqTimeListener implements HqTime.OnListener {

		private HqTimeListener() {
		}

		@Override
		public void onAlarmClock() {
			// The count rises per tick, not per failure; netErr reports a poll error only when it is
			// a multiple of 5.
			mErrCount++;
			stockOrderRequest();
		}
	}

	/**
	 * 根据BeginNo和endNo拼接订单号
	 */
	private String getOrdersNo(){
		StringBuffer s = new StringBuffer("");
		if(mOrdersState == null || mOrdersState.isEmpty()){
			return s.toString();
		}
		
		// Example: first visible 3 and last visible 5 give indices 2 to 5; the loop also stops at
		// the list size, so positions past the data are skipped.
		mBeginNo = mSellList.getFirstVisiblePosition();
		mEndNo = mSellList.getLastVisiblePosition();
		if(mBeginNo > 0){
			mBeginNo--;
		}
		for(int i = mBeginNo; i <= mEndNo && i < mOrdersState.size(); i++){
			s.append(mOrdersState.get(i).orderNo);
			s.append(",");
		}
		// Drops the trailing comma, e.g. "a,b," becomes "a,b".
		if(s.length() > 0){
			s.deleteCharAt(s.length() - 1);
		}
		return s.toString();
	}
	
	private void stockOrderRequest(){
		// Skips polling when no order numbers were collected, such as before the first list load.
		if(!"".equals(getOrdersNo())){
			StockOrderRes.stockOrder(getOrdersNo(), this, SellPage.class.getName());
		}
	}

	private void showToastError(String msg) {
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void stockSell(String orderNo) {
		StockSellRes.stockSell(orderNo, this, SellPage.class.getName());
	}

	/**
	 * 通过下单查询返回列表刷新订单状态
	 * @param orderStateStruct
	 */
	private void refreshOrderState(ArrayList<StockOrderRes.OrderStateStruct> orderStateStruct) {
		// Poll results are ignored until the list holds data.
		if(mOrdersState == null || mOrdersState.isEmpty()){	return ;	}
		// Poll records are matched to rows by order number; rows with no matching record keep
		// their previous price, profit and state.
		for (StockOrdersRes.OrdersStateStruct model : mOrdersState) {
			for (StockOrderRes.OrderStateStruct state : orderStateStruct) {
				if (model.orderNo.equals(state.orderNo)) {
					model.newPrice = state.newPrice;
					model.floatingProfitLoss = state.floatingProfitLoss;
					//刷新卖出成功
					if( model.orderNo.equals(mSellingNo) && (mSellSuccess == ORDER_SELL_ING || mSellSuccess == ORDER_SELL_S) ){
						if(state.orderState.equals( "3")){
							// 卖出成功返回状态为3，解析显示状态为100
							model.orderState = "100";
						}else{
							model.orderState = state.orderState;
						}
					}else{
						model.orderState = state.orderState;
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 卖出
	 */
	@Override
	public void onSell(String orderNo) {
		// The sell is marked in progress before the request, so a poll that lands first already
		// treats this order as selling.
		mSellSuccess = ORDER_SELL_ING;
		mSellingNo = orderNo;
		stockSell(orderNo);
	}

	private void showWaitNote() {
		mContext.showWaitDialog(null);
	}

	private void hideWaitNote() {
		mContext.hideWaitDialog();
	}

	private void netErr(String operationType, int errorType, String errMsg) {
		// Non-poll failures are always reported; poll failures only when the tick count is a
		// multiple of 5, e.g. ticks 5 and 10 but not 6.
		if (mErrCount % 5 == 0 || !RequestInfo.S_TPO_TRADE_STATE.getOperationType().equals(operationType)) {
			mContext.netErr(operationType, errorType, errMsg);
		}
		// Every failure closes the wait dialog and ends the refresh and more indicators, so the
		// list is not left spinning.
		hideWaitNote();
		mSellList.onRefreshComplete();
		mSellList.onMoreComplete();
	}

	private void netFinishOk(String operationType, BaseRes res) {
		if (RequestInfo.S_TPO_TRADE_ORDERS.getOperationType().equals(operationType)) {
			hideWaitNote();
			StockOrdersRes stockOrdersRes = (StockOrdersRes) res;
			mSellList.onRefreshComplete();
			mSellList.onMoreComplete();
			// The adapter is created on the first list response; mOrdersState is only set after
			// this, so refreshOrderState's early return keeps it off a null adapter.
			if (mAdapter == null) {
				mAdapter = new SellOrderAdapter(getContext());
				mAdapter.setSellListener(this);
				mSellList.setAdapter(mAdapter);
			}
			if(stockOrdersRes.head.code == NetworkResultInfo.SUCCESS.getValue()){
				// The first successful response wraps the server's records in a synchronized list
				// as they come and hands it to the adapter; later responses go through addData.
				if(mOrdersState == null ){
					mOrdersState = Collections
							.synchronizedList(stockOrdersRes.body.records);
					mAdapter.setList(mOrdersState);
				}else{
					// A refresh clears the rows and re-enables paging; a "more" page that comes
					// back empty turns paging off.
					if(mRequestType == LIST_REQUEST_TYPE_REFRESH){
						mOrdersState.clear();
						mSellList.setMoreEnable(true);
					}else {
						mSellList.setMoreEnable(!stockOrdersRes.body.records.isEmpty());
					}
					for(StockOrdersRes.OrdersStateStruct stateStrut: stockOrdersRes.body.records){
						addData(stateStrut);
					}
				}
				mAdapter.notifyDataSetChanged();
			}else{
				((BaseActivity) getContext()).showNoteDialog("提示", stockOrdersRes.head.msg);
			}
		}else if(RequestInfo.S_TPO_SELL.getOperationType().equals(operationType)){
			StockSellRes sellRes = (StockSellRes) res;
			if(sellRes.head.code == NetworkResultInfo.SUCCESS.getValue()){
				// Only resultCode "1" counts as sold; any other code is a failure.
				if("1".equals(sellRes.body.resultCode)){
					mSellSuccess = ORDER_SELL_S;
				}else{
					mSellSuccess = ORDER_SELL_F;
				}
			}else{
				mSellSuccess = ORDER_SELL_UNKNOW;
				showToastError(sellRes.head.msg);
			}
		}else if(RequestInfo.S_TPO_TRADE_STATE.getOperationType().equals(operationType)){
			StockOrderRes stateRes = (StockOrderRes) res;
			if(stateRes.head.code == NetworkResultInfo.SUCCESS.getValue()){
				refreshOrderState(stateRes.body.records);
			}
		}
	}	

	@Override
	public void reSetData(){

	}

	@Override
	public void onPause() {
		hideWaitNote();
		timerTaskControl(false);
	}

	@Override
	public void onResume() {
		onResume(mForce);
	}
	
	private void onResume(boolean all) {
		// Reloads the first page when forced or when nothing is loaded; otherwise a resume only
		// restarts polling.
		if (all || (mOrdersState == null || mOrdersState.isEmpty())) {
			// Clears the force flag so that later resumes do not reload again.
			setForce(false);
			showWaitNote();
			mRequestType = LIST_REQUEST_TYPE_REFRESH;
			stockOrdersRequest();
		}
		timerTaskControl(true);
	}

	/**
	 * 启动或关闭定时器
	 * */
	private void timerTaskControl(boolean flag) {
		if (mSellTime != null) {
			if (flag) {
				// The isRun checks stop repeated resumes or pauses from starting or stopping the
				// timer twice.
				if (!mSellTime.isRun()) {
					mSellTime.run();
				}
			} else {
				if (mSellTime.isRun()) {
					mSellTime.stopTime();
				}
			}
		}
	}
	
	public void setForce(boolean setForce) {
		this.mForce = setForce;
	}

	public void stockOrdersRequest() {
		// Begin number "0" asks for the first page.
		stockOrdersRequest("0", COUNT);
	}
	
	public void stockOrdersRequest(String beginNo, int count) {		
		StockOrdersRes.stockOrders(beginNo, count , this, SellPage.class.getName());
	}
	
	/**
	 * 添加activity中用于展示的数据
	 * */
	private void addData(StockOrdersRes.OrdersStateStruct order) {
		if (order == null) {
			return;
		}
		int index = binarySearch(order.orderNo);
		// -1 means the order number is already listed, so rows repeated by overlapping pages are
		// dropped.
		if( index != -1){
			mOrdersState.add(index, order);
		}
	}
	
	// 在按订单号降序排列的列表中查找插入位置，已存在时返回-1
	private int binarySearch(String key){
		int low = 0 ;
		int high = mOrdersState.size() - 1;
		// Order numbers are parsed as ints; a non-numeric value throws NumberFormatException,
		// which callBack catches and reports as errorType 2.
		int orderNo = Integer.valueOf(key); 
		int middle = 0;
		while(low <= high ){
			int orderNo_M = Integer.valueOf(mOrdersState.get(middle).orderNo);
			// The list is ordered by descending number, so a larger key moves the search toward
			// the front; an equal number means the key is already present.
			if(orderNo > orderNo_M){
				high = middle - 1 ;
			}else if(orderNo < orderNo_M){
				low = middle + 1;
			}else{return -1;}
			middle = (low + high) / 2;
		}
		return low;
	}

	private void setListListener() {
		if (mSellList != null) {
			mSellList.setMoreListener(new CListView.OnMoreListener() {
				@Override
				public void onMore() {
					if (mOrdersState != null) {
						if(mOrdersState.isEmpty()){
							return ;
						}
						// The next page starts from the last loaded order number, passed as the
						// begin number.
						mRequestType = LIST_REQUEST_TYPE_MORE;
						stockOrdersRequest(mOrdersState.get(mOrdersState.size() - 1).orderNo,
								COUNT);
					}
				}
			});
			mSellList.setonRefreshListener(new CListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mRequestType = LIST_REQUEST_TYPE_REFRESH;
					stockOrdersRequest();
				}
			});
		}
	}

	@Override
	public void callBack(String operationType, Object datas, int code, String Tag) {
		// Responses that arrive after the activity starts finishing are ignored.
		if (mContext.isFinishing()) {
			return;
		}
		try {
			// Code 0 means the request returned data; a session timeout is handled here and stops
			// dispatch.
			if (code == 0) {
				BaseRes baseRes = (BaseRes) datas;
				if (baseRes.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()){
					mContext.sessionTimeout(null, baseRes.head.msg);
					return;
				}
				netFinishOk(operationType, baseRes);
			} else {
				netErr(operationType, 1, "");
			}
		}catch(Exception e){
			netErr(operationType, 2, "");
		}
	}
}
