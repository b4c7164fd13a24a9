/*
 * Shows the details of one trade record. onCreate reads a TradeDetail.Items from the intent extra
 * "itemArrayList", which the trade list screen sets on a tap. fillDetails then copies that item's
 * fields into text views. The order number, payer and payee rows are hidden when their value is
 * null or empty. The screen makes no requests, so its network callbacks only react to one error
 * code.
 */
package com.valnolor.cpb.account.record;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.TradeDetail;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;

import unnamed.ToastHelper;

/*
 * 交易明细记录
 */
public class AccountTradeDetailsAcitvity extends BaseActivity {
	private TextView orderNoText, tradeNumText, typeText, payPersonText,
			payeeText, tradeAmountText, availableAmountText, frozenAmountText,
			totalBalanceText, dealTimeText, dealResultText;
	private TradeDetail.Items tradeItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_trade_details_acitvity);
		// The launching intent must carry this extra. fillDetails reads tradeItem's fields with no
		// null check.
		tradeItem = (TradeDetail.Items) getIntent().getSerializableExtra("itemArrayList");
		fillDetails();
	}

	private void fillDetails() {
		// The same string resource is handed to App.setLableW for all nine label views.
		String lable = getString(R.string.pay_weibo_id);
		App.instance().setLableW(lable,
				(TextView) findViewById(R.id.placeOrderLable));
		App.instance()
				.setLableW(lable, (TextView) findViewById(R.id.tradeNumLable));
		App.instance().setLableW(lable, (TextView) findViewById(R.id.typeLable));
		App.instance().setLableW(lable,
				(TextView) findViewById(R.id.payPersonLable));
		App.instance().setLableW(lable,
				(TextView) findViewById(R.id.payeeLable));
		App.instance().setLableW(lable,
				(TextView) findViewById(R.id.tradeAmountLable));
		App.instance().setLableW(lable,
				(TextView) findViewById(R.id.amountAvailableLable));
		App.instance().setLableW(lable,
				(TextView) findViewById(R.id.amountFreezeLable));
		App.instance().setLableW(lable,
				(TextView) findViewById(R.id.totalBalanceLable));
		//判断orderNo是否为空
		if(tradeItem.orderNo != null && !"".equals(tradeItem.orderNo)){
			// Reached only when orderNo is non-null and non-empty. Otherwise the order-number row
			// is hidden.
			orderNoText = (TextView) findViewById(R.id.placeOrderNum);
			orderNoText.setText(tradeItem.orderNo);	
		}else{
			//隐藏订单号
			findViewById(R.id.placeOrderNumL).setVisibility(View.GONE);
			// The divider under the order-number row is hidden too, so no separator is left on its
			// own.
			findViewById(R.id.orderNumLine).setVisibility(View.GONE);
		}
		
		tradeNumText = (TextView) findViewById(R.id.tradeNum);
		tradeNumText.setText(tradeItem.businessId);
		typeText = (TextView) findViewById(R.id.type);
		typeText.setText(tradeItem.orderType);
		//判断payPerson是否为空
		payPersonText = (TextView) findViewById(R.id.payPerson);
		// "".equals(null) returns false, so a null payerName passes the first test and is caught
		// by the second. Either way the whole payer layout is hidden, not just its text.
		if(!"".equals(tradeItem.payerName) && tradeItem.payerName != null){
			payPersonText.setText(tradeItem.payerName);
		}else{
			//隐藏付款人
			findViewById(R.id.payPersonLayout).setVisibility(View.GONE);
		}
		//判断payeePerson是否为空
		payeeText = (TextView) findViewById(R.id.payeePerson);
		if(!"".equals(tradeItem.payeeName) && tradeItem.payeeName != null){
			payeeText.setText(tradeItem.payeeName);
		}else{
			//隐藏收款人
			findViewById(R.id.payeePersonLayout).setVisibility(View.GONE);
		}
		// Amounts, time and status are shown exactly as they arrive in the item, with no
		// formatting.
		tradeAmountText = (TextView) findViewById(R.id.tradeAmount);
		tradeAmountText.setText(tradeItem.tradeOrderAmount);
		availableAmountText = (TextView) findViewById(R.id.AmountAvailable);
		availableAmountText.setText(tradeItem.availableAmount);
		frozenAmountText = (TextView) findViewById(R.id.amountFreeze);
		frozenAmountText.setText(tradeItem.frozenAmount);
		totalBalanceText = (TextView) findViewById(R.id.totalBalance);
		totalBalanceText.setText(tradeItem.totalBalance);
		dealTimeText = (TextView) findViewById(R.id.dealTime);
		dealTimeText.setText(tradeItem.succeededTime);
		dealResultText = (TextView) findViewById(R.id.dealResult);
		dealResultText.setText(tradeItem.currentStatus);
	}

	/**
	 * This screen sends no requests, so there are no results to handle.
	 */
	@Override
	public void netFinishOk(String operationType, BaseRes res, String errMsg) {

	}

	@Override
	public void netErr(String operationType, int errCode, String errMsg) {
		// Only error code 10006 is acted on: the wait dialog is hidden, errMsg is toasted with
		// duration argument 1, and the screen closes. Every other code is ignored, and the base
		// class handler is not called.
		if (10006 == errCode) {
			// 结束loading
			hideWaitDialog();
			ToastHelper.getInstance().makeToast(getBaseContext(), errMsg, 1).show();
			finish();
		}
	}
}
