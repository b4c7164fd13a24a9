/*
 * Shows an existing price objection for one side of an order. init reads the Dissents and
 * interfaceType extras, sets buy or sell titles and requests the objection from the server.
 * netFinishOk then fills in the order id, price and reason, plus the reply time and comment when a
 * reply exists.
 */
package com.valnolor.cpb.transaction.comm.detail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.ObjectionDeclareDao;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.transaction.comm.SuperActivityNoAnimation;
import com.valnolor.cpb.transaction.comm.detail.mode.ObjectionDetailsRes;

import unnamed.DateUtils;
import unnamed.UiUtil;

/**
 * 
 * @des异议声明查看页
 */
public class ObjectionDeclareDetail extends SuperActivityNoAnimation {

	@Override
	public void netFinishOk(String operationId, BaseRes jbr,
			String netTag) {
		hideWaitDialog();
		if (RequestInfo.DISSENT_VIEW.getOperationType().equals(operationId)) {
			if ( jbr.head.code == NetworkResultInfo.SUCCESS
					.getValue()) {
				ObjectionDetailsRes objectionDetails = (ObjectionDetailsRes) jbr;
				((TextView) findViewById(R.id.order_no))
						.setText(UiUtil.nullToEmpty(objectionDetails.body.orderId));
				((TextView) findViewById(R.id.price))
						.setText(UiUtil.nullToEmpty(objectionDetails.body.price));
				((TextView) findViewById(R.id.reason))
						.setText(UiUtil.nullToEmpty(objectionDetails.body.reason));
				// The reply row is hidden when replyTime is null or "0", or when comment is null.
				// replyTime is still parsed whenever it is non-null, even "0", so it must hold a
				// number.
				boolean invisible = objectionDetails.body.replyTime == null
						|| (objectionDetails.body.replyTime != null && "0"
								.equals(objectionDetails.body.replyTime))
						|| objectionDetails.body.comment == null;
				if (objectionDetails.body.replyTime != null) {
					((TextView) findViewById(R.id.replyTime)).setText(DateUtils
							.formatDateTime(Long
									.valueOf(Long
											.parseLong(objectionDetails.body.replyTime))));
				}
				findViewById(R.id.replyTime)
						.setVisibility(invisible ? View.GONE : View.VISIBLE);

				// The comment view stays visible in every case, but its text is only replaced, and
				// left-aligned, when a reply is shown.
				findViewById(R.id.comment)
						.setVisibility(View.VISIBLE);

				if (!invisible) {
					((TextView) findViewById(R.id.comment))
							.setText(UiUtil.nullToEmpty(objectionDetails.body.comment));
					((TextView) findViewById(R.id.comment))
							.setGravity(Gravity.LEFT);

				}

			} else {
				showNoteDialog("", jbr.head.msg);
			}

		}
		// Passed to the superclass for every operation, after this page's own handling.
		super.netFinishOk(operationId, jbr, netTag);
	}

	/**
	 * The intent must carry extras holding a Dissents object. A type of "2" selects the sell
	 * titles and any other value selects buy.
	 */
	private void init() {
		ObjectionDeclareDao.Dissents mDissents = (ObjectionDeclareDao.Dissents) getIntent()
				.getExtras().getSerializable("Dissents");
		final String interfaceType = getIntent().getExtras().getString(
				"interfaceType");
		setTitleText(mDissents.type.equals("2") ? R.string.sell_price_objection
				: R.string.buy_price_objection);
		setTitleVisibility(TITLE_RIGHT, View.GONE);
		((TextView) findViewById(R.id.objection_to_point))
				.setText(mDissents.type.equals("2") ? R.string.objection_type_sell
						: R.string.objection_type_buy);
		showWaitDialog("");

		ObjectionDetailsRes.dissentView(this, mDissents.orderNo,
				mDissents.orderType, mDissents.type, interfaceType);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.objection_declare_detail);
		init();
	}
}
