/*
 * Shows a pull-to-refresh, load-more list of stock T+1 order records, fetched pageSize (15) at a
 * time. onCreate and onRefresh request the first page with a start of 0 and loadMode 0. onMore
 * passes the orderNo of the last listed order as the start and sets loadMode 1. netFinishOk merges
 * each page into tmpList through addRefreshList, hands that list to the adapter and ends both
 * loading indicators; netErr ends them too. Tapping a row opens StockOrderDetail for that order.
 */
package com.valnolor.cpb.account.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.HcallOrdersRes;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.transaction.comm.detail.StockOrderDetail;

import java.util.ArrayList;

import unnamed.OrderRecordAdapter2;
import unnamed.UiUtil;

/**
 * 描述：PO单交易记录<br>
 */
public class OfferOrderRecordActivity extends BaseActivity implements CListView.OnMoreListener, CListView.OnRefreshListener {

	private CListView listView;
	private OrderRecordAdapter2 adapter;
	private CTitle titleBar;
	/**
	 * Orders currently shown. addRefreshList may replace this reference with the response list,
	 * which is why netFinishOk passes it to the adapter again after every response.
	 */
	private ArrayList<HcallOrdersRes.Order> tmpList = new ArrayList<>();
	
	/**
	 * 每次请求个数
	 */
	private int pageSize = 15;

	/**
	 * 0刷新 1分页加载
	 */
	public int loadMode = 0;
	
	/**
	 * 是否为列表中尚未存在的订单
	 * @param orderId 订单号
	 */
	private boolean isNewOrder(ArrayList<HcallOrdersRes.Order> list,int orderId) {
		// Linear scan by orderNo, so merging a page costs list size times page size comparisons.
		for (int i = 0; i < list.size(); i++) 
			if (orderId==list.get(i).orderNo)  return false;
		return true;
	}
	
	/**
	 * 叠加刷新
	 * @param recordList
	 */
	public void addRefreshList(ArrayList<HcallOrdersRes.Order> recordList) {
		// An empty list or a refresh takes the response list as is, and a null response leaves the
		// old list in place. Otherwise only orders not yet listed are appended, so a page that
		// repeats the cursor order does not show it twice.
		if (tmpList.size()==0||loadMode==0) { 
		if (recordList != null){
			tmpList=recordList;
		 }
		} else {
			
			for (int i = 0; recordList != null && i <recordList.size(); i++) {
				if (isNewOrder(tmpList,recordList.get(i).orderNo))	tmpList.add(recordList.get(i));
			}
			
		}
	}
	
	@Override
	public void netErr(String operationType, int statusCode, String msg) {
		super.netErr(operationType, statusCode, msg);
		listView.onRefreshComplete();
		listView.onMoreComplete();
		
	}
	
	@Override
	public void netFinishOk(String operationType, BaseRes response, String data) {		
		hideWaitDialog();		
		if (RequestInfo.tpoTransactionRecordsAll.getOperationType().equals(operationType)){ 
			if (response.head.code == NetworkResultInfo.SUCCESS.getValue()) {		
				if (response.head.code == NetworkResultInfo.SUCCESS.getValue()) {		
					 ArrayList<HcallOrdersRes.Order> mList=((HcallOrdersRes) response).body.records;				
				// A refresh that returns no records keeps the old rows instead of clearing them.
				if (loadMode==0&&mList!= null&&mList.size() != 0)  tmpList.clear();				
				addRefreshList(mList);	
				// The adapter and the load-more listener are created only on the first successful
				// response.
				if (adapter==null) {	
					adapter=new OrderRecordAdapter2(getBaseContext());
					listView.setAdapter(adapter);			
					adapter.setList(tmpList);
					listView.setMoreListener(this);
				    listView.setMoreEnable(true);									
				} else {					
					adapter.setList(tmpList);				
				}			
				
				} else {			
					showNoteDialog(null,response.head.msg); 
					
				}					
				// Runs after the merge, so the note appears only when nothing at all is listed.
				if (tmpList.size() == 0) UiUtil.showNoRecord(this,"暂无股票T+1交易记录");			 					
			} else {			
				showNoteDialog(null,response.head.msg); 
				
			}			
			listView.onMoreComplete();
			listView.onRefreshComplete();			
		}
			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_order_record_activity);

		listView = (CListView)  findViewById(R.id.recordList);
		listView.setonRefreshListener(this);
			
		titleBar = (CTitle) findViewById(R.id.titleL);
		titleBar.setTitle("股票T+1交易记录");
		showWaitDialog("");		
		HcallOrdersRes.getHCallOrders(getApplicationContext(), 0, pageSize, OfferOrderRecordActivity.this);
	
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent detailIntent = new Intent(OfferOrderRecordActivity.this, StockOrderDetail.class);
				// The clicked position is shifted down by one before indexing the adapter list, so
				// position 1 reads element 0; the order number is sent as a string.
				detailIntent.putExtra("orderNo", ""+adapter.getList().get(position-1).orderNo);
				startActivity(detailIntent);

			}
		});
		
	}

	@Override
	public void onMore() {
		if (tmpList == null || tmpList.size() == 0) {
			 loadMode=0;			 
			 HcallOrdersRes.getHCallOrders(getApplicationContext(), 0, pageSize, this);
		} else {		 
			loadMode=1;		
			// The last listed order's number is the cursor for the next page.
			HcallOrdersRes.getHCallOrders(getApplicationContext(), tmpList.get(tmpList.size()-1).orderNo, pageSize, this);
		}
	
	}

	@Override
	public void onRefresh() {
		loadMode=0;
		 HcallOrdersRes.getHCallOrders(getApplicationContext(), 0, pageSize, this);
		 // A refresh also ends any load-more indicator still showing.
		 listView.onMoreComplete();
	
	}
	
	
	
}
