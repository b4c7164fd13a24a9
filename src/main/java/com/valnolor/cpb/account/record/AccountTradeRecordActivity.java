/*
 * Trade record screen with two tabs that share one no_record text view. One tab is a trade list
 * backed by tradeItems, the other an income list backed by incomes. Each list loads pages:
 * pull-to-refresh asks for the first page and sets a refresh flag, and load-more passes the last
 * row's txId as a cursor. netFinishOk picks the list by operation type and clears it when its
 * refresh flag is set. It then merges the page with duplicate checks and hands the list back to
 * that list's adapter. The tab buttons switch which list is visible, and each load only runs when
 * its list is empty.
 */
package com.valnolor.cpb.account.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.AccountFlow;
import com.valnolor.cpb.account.record.mode.AccountFlow.CpbIncome;
import com.valnolor.cpb.account.record.mode.TradeDetail;
import com.valnolor.cpb.account.record.mode.TradeDetail.Items;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.customview.CListView.OnMoreListener;
import com.valnolor.cpb.customview.CListView.OnRefreshListener;

import java.util.ArrayList;

import unnamed.AccountFlowAdapter;
import unnamed.LogUtil;
import unnamed.TradeDetailAdapter;
import unnamed.UiUtil;

/*
 * 交易记录主页面
 */
public class AccountTradeRecordActivity extends BaseActivity {

	private CListView earningListView, cpbListView;
	private AccountFlowAdapter earningAdapter;
	private TradeDetailAdapter cpbAdapter;
	private Button cpbButton, earningButton;
	private TradeDetail tradeDetail;
	private AccountFlow accountFlow;
    /**
     * Replaced with null on refresh and then re-created by addTrades, so the adapter must be
     * handed the current reference after every load.
     */
    private ArrayList<Items> tradeItems = new ArrayList<Items>();
	public ArrayList<CpbIncome> incomes = new ArrayList<CpbIncome>();
	/**
	 * Rows requested per page for trades; flowPageSize is the same for incomes.
	 */
	private int pageSize = 15;
	private int flowPageSize = 15;
	/**
	 * Set by pull-to-refresh, and read and cleared in netFinishOk. It decides whether the next
	 * trade response replaces the list or is appended to it.
	 */
	private boolean refreshTrade = false;// 是否是下拉刷新交易记录，true:是。false：否

	private boolean refreshIncome = false;// 是否是下拉刷新操盘收益记录，true:是。false：否

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_trade_record_activity);
		cpbButton = (Button) findViewById(R.id.cpbBtn);
		earningButton = (Button) findViewById(R.id.cpbEarningBtn);
		cpbListView = (CListView) findViewById(R.id.cpbList);
		earningListView = (CListView) findViewById(R.id.earningList);
		cpbAdapter = new TradeDetailAdapter(this, tradeItems);
		cpbListView.setAdapter(cpbAdapter);
		earningAdapter = new AccountFlowAdapter(this, incomes);
		earningListView.setAdapter(earningAdapter);
		// Only trades load at start; incomes load the first time their tab is opened.
		showWaitDialog("");
		loadTrades("");
		setListeners();
	}

	/**
	 * 为两个列表设置监听器
	 */
	private void setListeners() {
		earningListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// List positions run one ahead of data indexes, so position 1 opens incomes index
				// 0.
				openOrderDetail(position - 1);
			}
		});
		cpbListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Same one-row offset as the income list: position 1 becomes index 0.
				position -= 1;
				if (tradeItems != null) {
					//跳转到交易详情
					Intent tradeDetails = new Intent(AccountTradeRecordActivity.this, AccountTradeDetailsAcitvity.class);
					tradeDetails.putExtra("itemArrayList", tradeItems.get(position));
					startActivity(tradeDetails);
				}
			}
		});

		cpbListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshTrade = true;
				// An empty cursor asks for the first page. Any pending load-more state is ended at
				// once.
				loadTrades("");
				cpbListView.onMoreComplete();

			}
		});
		cpbListView.setMoreListener(new OnMoreListener() {
			@Override
			public void onMore() {
				if(tradeItems!=null&&tradeItems.size()>0){
					refreshTrade = false;
					// The last loaded row's txId is the cursor for the next page. Nothing is
					// requested while the list is empty.
					loadTrades(tradeItems.get(tradeItems.size() - 1).txId);
				}
			}
		});

		earningListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshIncome = true;
				// Cursor 0 asks for the first page of incomes.
				loadIncomes(0);
				earningListView.onMoreComplete();

			}
		});
		earningListView.setMoreListener(new OnMoreListener() {
			@Override
			public void onMore() {
				if(incomes!=null&&incomes.size()>0){
					refreshIncome = false;
					loadIncomes(incomes.get(incomes.size() - 1).txId);
				}
			}
		});

	}

	/**
	 * Linear scan by txId. Merging a page of k rows into n existing rows costs up to n×k
	 * comparisons.
	 */
	private boolean isNewIncome(ArrayList<CpbIncome> arrayList, int txId) {
		boolean isNew = true;
		for (int i = 0; i < arrayList.size(); i++) {
			if (txId == arrayList.get(i).txId) {
				isNew = false;
				break;
			}
		}
		return isNew;
	}
	
	/**
	 * Duplicates here are judged by businessId, while paging uses txId as the cursor.
	 */
	private boolean isNewTrade(ArrayList<Items> arrayList, String businessId) {
		boolean isNew = true;
		for (int i = 0; i < arrayList.size(); i++) {
			if (businessId.equals(arrayList.get(i).businessId)) {
				isNew = false;
				break;
			}
		}
		return isNew;
	}
	
	//无记录时显示代码
	private void showNoRecord(){
		// The message depends on which list is visible: the trade list's message when cpbListView
		// is shown, otherwise the income message.
		TextView tv = (TextView)findViewById(R.id.no_record);
		tv.setVisibility(View.VISIBLE);
		if(cpbListView.getVisibility() == View.VISIBLE){
			tv.setText("暂无操盘宝记录");
		}else{
			tv.setText("暂无操盘收益记录");
		}
	}

	/*
	 * 点击操盘记录条目，展开操盘收益详情
	 */
	public void openOrderDetail(int index) {
		// 把移动电商订单号回传到 收益详情 页面
		if ( "".equals(incomes.get(index).merchantOrderNo) || incomes.get(index).merchantOrderNo ==null){
			// index为内容项里的下标
			return;
		}
		// nullToEmpty makes a null flag count as not "Y". For example, flag null becomes "", and
		// no detail page opens.
		if(UiUtil.nullToEmpty(incomes.get(index).flag).equals("Y")){
			Intent i = new Intent(this, OrderDetailActivity.class);
			i.putExtra("merchantOrderNo",
					incomes.get(index).merchantOrderNo);
			i.putExtra("orderNo", incomes.get(index).orderNo);
			startActivity(i);
		}
	}

    /**
     * An empty lastTtxId requests the first page. Results return through netFinishOk with the
     * TRADE_LIST operation type.
     */
    public void loadTrades(String lastTtxId) {
        TradeDetail.getTradeList(getBaseContext(), lastTtxId,pageSize,this);
    }

	/**
	 * After a refresh tradeItems is null, so the new page is taken as is, by reference. Otherwise
	 * only rows with an unseen businessId are appended. Example: existing A,B plus incoming B,C
	 * gives A,B,C.
	 */
	public void addTrades(ArrayList<Items> items) {
		if (tradeItems == null) {
			tradeItems = items;
		} else {
			for (int i = 0; i < items.size(); i++) {
				if (isNewTrade(tradeItems, items.get(i).businessId)) {
					tradeItems.add(items.get(i));
				}
			}
		}
	}

	public void loadIncomes(int lastTxId) {
		AccountFlow.getAccountFlow(this,lastTxId,flowPageSize,this);

	}

	/**
	 * Same merge as addTrades, keyed by txId. A null incomes list takes the page by reference.
	 */
	public void addIncomes(ArrayList<CpbIncome> items) {
		if (incomes == null) {
			incomes = items;
		} else {
			for (int i = 0; i < items.size(); i++) {
				if (isNewIncome(incomes, items.get(i).txId)) {
					incomes.add(items.get(i));
				}
			}
		}

	}

	@Override
	public void netErr(String operationType, int errCode, String errMsg) {
		// On any error the empty-state text is hidden and both lists stop their refresh and
		// load-more indicators, whichever one was loading.
		findViewById(R.id.no_record).setVisibility(View.GONE);
		cpbListView.onMoreComplete();
		cpbListView.onRefreshComplete();
		
		earningListView.onMoreComplete();
		earningListView.onRefreshComplete();

		super.netErr(operationType, errCode, errMsg);
	}

	@Override
	public void netFinishOk(String operationType, BaseRes res, String errMsg) {
		hideWaitDialog();
		// Both tabs' responses arrive here and are told apart by operation type.
		if (RequestInfo.TRADE_LIST.getOperationType().equals(operationType)) {
			cpbListView.onMoreComplete();
			if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				tradeDetail = (TradeDetail) res;
				// Setting the list to null makes addTrades take the fresh page whole instead of
				// merging it into stale rows.
				if (refreshTrade) {
					tradeItems = null;
					refreshTrade = false;
				}
				if (tradeDetail.body != null)
					addTrades(tradeDetail.body.items);
				// The adapter is built in onCreate, so this branch normally takes the else path.
				// setItems is needed there because tradeItems may now be a different list object.
				if (cpbAdapter == null) {
					cpbAdapter = new TradeDetailAdapter(this, tradeItems);
					cpbListView.setAdapter(cpbAdapter);
					cpbListView.setMoreEnable(true);
				} else {
					cpbAdapter.setItems(tradeItems);
					cpbAdapter.notifyDataSetChanged();
					cpbListView.setMoreEnable(true);
				}
			} else {
				// Clearing the flag on failure makes the next load-more append instead of wiping
				// the list.
				refreshTrade = false;
				showNoteDialog(null, res.head.msg);
			}
			cpbListView.onRefreshComplete();
			// The empty-state check runs after both success and failure, so a failed first load
			// also shows the no-record text.
			if (tradeItems == null || tradeItems.size() == 0)
				showNoRecord();
			else
				findViewById(R.id.no_record).setVisibility(View.GONE);
		} else if (RequestInfo.ACCOUNT_FLOW.getOperationType().equals(
				operationType)) {
			earningListView.onMoreComplete();
			if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				accountFlow = (AccountFlow) res;
				LogUtil.logVerbose("earningList", earningListView.toString());
				ArrayList<CpbIncome> items = accountFlow.body.trades;
				if (refreshIncome) {
					refreshIncome = false;
					// Same refresh-by-null step as for trades, so addIncomes adopts the new page.
					incomes = null;
				}
				if (items != null)
					addIncomes(items);
				if (earningAdapter == null) {
					earningAdapter = new AccountFlowAdapter(this, incomes);
					earningListView.setAdapter(earningAdapter);
					earningListView.setMoreEnable(true);
				} else {
					earningListView.setMoreEnable(true);
					earningAdapter.setItems(incomes);
					earningAdapter.notifyDataSetChanged();
				}
			} else {
				refreshIncome = false;
				showNoteDialog(null, res.head.msg);
			}
			earningListView.onRefreshComplete();
			if (incomes == null || incomes.size() == 0)
				showNoRecord();
			else
				findViewById(R.id.no_record).setVisibility(View.GONE);
		}
	}

	/**
	 * 点击操盘记录按钮
	 * 
	 * @param v
	 */
	public void onCpbBtn(View v) {
		// Shows the trade list and swaps both buttons' background and text color to mark the
		// selected tab.
		cpbListView.setVisibility(View.VISIBLE);
		earningListView.setVisibility(View.GONE);
		cpbButton.setBackgroundResource(R.drawable.left_select_p);
		cpbButton.setTextColor(0xffffffff);
		earningButton.setBackgroundResource(R.drawable.right_select_n);
		earningButton.setTextColor(0xff46504f);
		// Trades reload only when empty, and without the wait dialog that the income tab shows.
		if (tradeItems == null || tradeItems.size() == 0)
			loadTrades("");
		else
			findViewById(R.id.no_record).setVisibility(View.GONE);
	}

    /**
	 * 点击操盘收益按钮
	 * 
	 * @param v
	 */
	public void onEarningBtn(View v) {
		cpbListView.setVisibility(View.GONE);
		earningListView.setVisibility(View.VISIBLE);
		cpbButton.setBackgroundResource(R.drawable.left_select_n);
		cpbButton.setTextColor(0xff46504f);
		earningButton.setBackgroundResource(R.drawable.right_select_p);
		earningButton.setTextColor(0xffffffff);
		// Incomes first load here, with cursor 0, when this tab opens and the list is still empty.
		if (incomes == null || incomes.size() == 0) {
			showWaitDialog("");
			loadIncomes(0);
		} else
			findViewById(R.id.no_record).setVisibility(View.GONE);
	}
}
