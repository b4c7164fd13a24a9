/*
 * Dissent declaration record list. ObjectionDeclareDao.dissentList is called with a cursor string,
 * page size "20" and type "YP". netFinishOk replaces or extends dissents according to loadMode.
 * Pages are appended without duplicate checks.
 */
package com.valnolor.cpb.account.record;

import android.os.Bundle;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.ObjectionDeclareDao;
import com.valnolor.cpb.account.record.mode.ObjectionDeclareDao.Dissents;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CListView;
import com.valnolor.cpb.customview.CListView.OnMoreListener;
import com.valnolor.cpb.customview.CListView.OnRefreshListener;

import java.util.ArrayList;

import unnamed.ObjectionDeclareAdapter;
import unnamed.UiUtil;

/**
 * 异议申报记录
 */
public class ObjectionDeclare extends BaseActivity implements OnMoreListener,
		OnRefreshListener {
	private CListView listView;
	private ObjectionDeclareAdapter dissentAdapter;
	private ArrayList<ObjectionDeclareDao.Dissents> dissents = new ArrayList<Dissents>();
	/**
	 * Set by onRefresh and onMore and read in netFinishOk. With 0 a non-empty response replaces
	 * the list.
	 */
	private int loadMode = 0;// 0 下拉刷新 1加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.objection_declare);
		initViews();
		showWaitDialog("");
		// Cursor "0" asks for the first page. Cursor and page size are passed as strings.
		ObjectionDeclareDao.dissentList(this, "0", "20", "YP");
	}

	private void initViews() {
		listView = (CListView) findViewById(R.id.objection_declare_id);
		listView.setonRefreshListener(this);
	}

	@Override
	public void netErr(String operationType, int errCode, String errMsg) {
		hideWaitDialog();
		listView.onRefreshComplete();
		listView.onMoreComplete();
		super.netErr(operationType, errCode, errMsg);
	}

	@Override
	public void netFinishOk(String operationType, BaseRes res, String errMsg) {
		// Both indicators stop before the operation type is checked, so they stop for every
		// response.
		listView.onRefreshComplete();
		listView.onMoreComplete();
		hideWaitDialog();
		if (RequestInfo.DISSENT_LIST.getOperationType().equals(operationType)) {
			if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				ObjectionDeclareDao dao = (ObjectionDeclareDao) res;
				if (loadMode == 0 && dao.body.dissents != null) {
					if (dao.body.dissents.size() != 0)
						dissents.clear();
				}
				// An empty list adopts the response list by reference; otherwise each row is
				// appended. Example: after a refresh clears 3 rows and 2 arrive, the 2 become the
				// list.
				if (dissents.size()==0&&dao.body.dissents != null &&dao.body.dissents.size() !=0) {
					//判断条目为0，并且有异议记录时把异议列表赋值给主列表
							dissents = dao.body.dissents;
				}else if(dao.body.dissents != null &&dao.body.dissents.size() !=0){
					for (Dissents d : dao.body.dissents) {
						dissents.add(d);
					}
				}
				// Load-more is attached only after the first successful response creates the
				// adapter.
				if (dissentAdapter == null) {
					dissentAdapter = new ObjectionDeclareAdapter(this);
					listView.setAdapter(dissentAdapter);
					dissentAdapter.setList(dissents);
					listView.setMoreListener(this);
					listView.setMoreEnable(true);
				} else {
					dissentAdapter.setList(dissents);
				}
				if (dissents.size() == 0) {
					UiUtil.showNoRecord(this, "暂无异议申报记录");
				}

			} else {
				showNoteDialog("", res.head.msg);
			}
		}
		// The base handler runs after the page has been merged, for every operation type.
		super.netFinishOk(operationType, res, errMsg);
	}

	@Override
	public void onMore() {
		// With no rows yet there is no cursor, so load-more sends no request.
		if (dissents == null || dissents.size() == 0) {
			return;
		}
		loadMode = 1;
		ObjectionDeclareDao.dissentList(this,
				dissents.get(dissents.size() - 1).orderNo + "", "20", "YP");
	}

	@Override
	public void onRefresh() {
		loadMode = 0;
		listView.onMoreComplete();
		ObjectionDeclareDao.dissentList(this, "0", "20", "YP");
	}
}
