/*
 * Shows one gold order's details and lets the user file or view a price objection on its buy side
 * or its sell side. onCreate binds the views and requests the order, using the "orderNo" extra.
 * netFinishOk stores the reply body, and resetUI fills the screen from it. Tapping an objection
 * label records the side in mType and asks the server for any existing objection. The reply is
 * checked against a one-hour window, and objectionDeclare then shows a timeout note, the writing
 * page or the existing objection. The body field is shared state that the click handler and both
 * reply paths read.
 */
package com.valnolor.cpb.transaction.comm.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.ObjectionDeclareDao;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.customview.CTitle.TitleClick;
import com.valnolor.cpb.transaction.comm.detail.mode.ObjectionDetailsRes;
import com.valnolor.cpb.transaction.gold.settlement.G_clear;

import unnamed.DateUtils;
import unnamed.LogUtil;
import unnamed.StatisticsUtil;
import unnamed.UserPrefs;

/**
 * 
 * @des黄金成交详情页
 */
public class GoldOrderDetailActivity extends BaseActivity {

	private static final String Tag = "GoldOrderDetailActivity";
	/**
	 * Side codes sent with the objection request. In netFinishOk, "1" measures the objection
	 * window from buyTime and any other value measures it from clearTime.
	 */
	private static final String TYPE_BUY = "1";

	private static final String TYPE_SELL = "2";

	// 成交时间
	private TextView buy_deal_time_value, sell_deal_time_value;
	// 成交方式
	private TextView buy_type_value, sell_type_value;

	// 投资盈亏
	private TextView checkOutProfitLoss;

	private TextView order_code_value, order_type_value, order_limit_value,
			order_time_value, order_var_value, order_num_value,
			order_stop_loss_limit_value, order_stop_loss_time_value;
	// 买入价格，卖出价格
	private TextView buy_price, sell_price;
	// 利润分成
	private TextView profit_allot_value;
	// 异议声明
	private TextView buy_objection_declare, sell_objection_declare;
	// 亏损补偿
	private TextView loss_compensate_value;

	/**
	 * Used only for the first detail request; every later step reads body.orderNo instead.
	 */
	private String orderNo;

	/**
	 * 超时1小时
	 */
	private final static long TIME_OUT = 3600L;

	/**
	 * Stays null until a successful detail reply arrives. resetUI, the click listener and the
	 * objection reply path all dereference it.
	 */
	private G_clear.Body body;

	/**
	 * 类型 1 表示买入; 2表示卖出
	 */
	protected String mType;

	/**
	 * Picks the side from the tapped view's id, then sends a DISSENT_VIEW request whose reply is
	 * handled in netFinishOk. Any other id leaves mType unchanged, so the previous side would be
	 * reused.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.buy_objection_declare:
				mType = TYPE_BUY;
				break;
			case R.id.sell_objection_declare:
				mType = TYPE_SELL;
				break;
			default:
				break;
			}
			// "au" is the order type sent for gold. The stored product type goes along as the
			// interface type.
			ObjectionDetailsRes.dissentView(GoldOrderDetailActivity.this,
					body.orderNo, "au", mType,
					UserPrefs.getInstance(GoldOrderDetailActivity.this)
							.getProductType());

		}
	};

	/**
	 * The left button closes the page; the right button does nothing.
	 */
	private TitleClick mListener = new TitleClick() {
		// 返回
		@Override
		public void leftClick(View view) {
			finish();
		}

		// 关闭
		@Override
		public void rightClick(View view) {

		}
	};

	/**
	 * Joins two resource strings into one label. The first part is coloured blue over [0, len1).
	 * The second part is coloured gray over [len1, len1+len2), but only when it is not empty. For
	 * example, parts of 4 and 6 characters give blue on 0–4 and gray on 4–10.
	 */
	private SpannableString getObjection_declare() {
		final String REJECT_PART1 = transformString(R.string.order_detail_objection_declare);
		final String REJECT_PART2 = transformString(R.string.order_detail_objection_declare_limit);
		final String REJECT = REJECT_PART1 + REJECT_PART2;
		SpannableString ss = new SpannableString(REJECT);

		ss.setSpan(
				new ForegroundColorSpan(transformColor(R.color.text_blue)), 0,
				REJECT_PART1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (REJECT_PART2 != null && REJECT_PART2.length() != 0) {
			ss.setSpan(
					new ForegroundColorSpan(
							transformColor(R.color.text_color_cccccc)),
					REJECT_PART1.length(), REJECT_PART1.length()
							+ REJECT_PART2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * Picks a colour from the sign of the parsed amount: "0.00" gives gray, "12.5" gives red and
	 * "-3" gives green. A non-numeric string throws NumberFormatException, and null throws
	 * NullPointerException.
	 */
	private int getTextColor(String num) {

		int color = transformColor(R.color.text_color_666666);
		Double aNum = Double.parseDouble(num);
		LogUtil.logError(Tag, "num=" + aNum);
		if (aNum == 0) {
			color = transformColor(R.color.text_color_666666);
		} else if (aNum > 0) {
			color = transformColor(R.color.profit_gain_red);
		} else {
			color = transformColor(R.color.profit_loss_green);
		}
		return color;
	}

	/**
	 * A buyType of 0 selects the make_more text in red; any other value selects make_empty in
	 * green. The stock code plus "+" stays gray. For example, the code "AU9999" makes the gray
	 * span cover indexes 0–7.
	 */
	private SpannableString getType() {
		boolean buyType = body.buyType == 0;

		String orderType = "";
		if (buyType) {
			orderType = transformString(R.string.make_more);
		} else {
			orderType = transformString(R.string.make_empty);
		}

		String codePrefix = body.stockCode + "+";
		SpannableString ss = new SpannableString(codePrefix + orderType);

		int color = transformColor(R.color.text_color_666666);
		ss.setSpan(new ForegroundColorSpan(color), 0, codePrefix.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (orderType != null && orderType.length() != 0) {
			if (buyType) {
				color = transformColor(R.color.profit_gain_red);
			} else {
				color = transformColor(R.color.profit_loss_green);
			}
			ss.setSpan(new ForegroundColorSpan(color), codePrefix.length(),
					codePrefix.length() + orderType.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * showDialog means no usable objection exists for this order. That is the case when the reply
	 * body is null, its price is null or empty, or its orderNo differs from body.orderNo. The
	 * timeout only blocks writing a new objection, so an existing one can still be opened after
	 * the hour has passed.
	 */
	private void objectionDeclare(boolean timeout, ObjectionDetailsRes.Body objectionBody) {
		boolean showDialog = objectionBody == null
				|| (objectionBody != null
						&& objectionBody.price == null
						|| (objectionBody != null
								&& objectionBody.price != null && "".equals(objectionBody.price))
						|| (objectionBody != null
								&& !body.orderNo
										.equals(objectionBody.orderNo)));

		if (timeout && showDialog) {
			showNoteDialog("提示", transformString(R.string.objection_time_out));
		} else {

			Intent intent = null;
			// With no existing objection the writing page opens; otherwise the stored objection is
			// shown. Both pages receive the same Dissents object and interfaceType extra.
			if (showDialog) {
				intent = new Intent(this, WriteObjectionDeclare.class);
			} else {
				intent = new Intent(this, ObjectionDeclareDetail.class);
			}
			ObjectionDeclareDao.Dissents dissents = new ObjectionDeclareDao.Dissents();
			dissents.orderNo = body.orderNo;
			dissents.orderType = "au";
			dissents.type = mType;
			Bundle bundle = new Bundle();
			bundle.putSerializable("Dissents", dissents);
			bundle.putString("interfaceType", UserPrefs.getInstance(this).getProductType());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 是否超过异议时限
	 */
	private boolean objectionTimeout(long createTime, long serverTime) {

		// 1*60*60=3600
		return serverTime - createTime > TIME_OUT;

	}

	/**
	 * Fills the header rows from body. The type, limit and amount rows use fixed resource strings
	 * rather than body fields.
	 */
	private void resetUI() {
		order_code_value.setText(body.orderId);
		order_type_value.setText(transformString(R.string.gold_title)
				+ transformString(R.string.place_order_right));
		order_limit_value.setText(transformString(R.string.limit_1w));
		order_time_value.setText(body.createTime);

		order_var_value.setText(getType());
		order_num_value.setText(transformString(R.string.po_amount));

		order_stop_loss_limit_value.setText(body.zsAmount
				+ transformString(R.string.currency_unit));
		order_stop_loss_time_value.setText(body.endTime);

		// The sell side counts as unsettled if any of these holds: sellPrice is "0", the trimmed
		// clearTime is "--" or "0", or clearTypeDesc is empty. For example, a clearTime of " -- "
		// trims to "--" and blanks the sell section.
		boolean disPay = body.sellPrice.equals("0") || body.clearTime.trim().equals("--") || body.clearTime.trim()
				.equals("0") || body.clearTypeDesc.equals("");
		
		buy_price.setText(body.buyPrice);
		buy_objection_declare.setText(getObjection_declare());
		buy_objection_declare.setVisibility(View.VISIBLE);
		// buyTime must be a numeric string, because Long.parseLong throws on anything else.
		buy_deal_time_value.setText(DateUtils.formatMonthDayTime(Long
				.valueOf(Long.parseLong(body.buyTime)))); // body.buyTime
		buy_type_value.setText(body.buyMode);// body.buyMode
		// The sell rows are emptied rather than hidden, so the layout keeps its rows. The sell
		// objection label is removed, so it cannot be tapped.
		if (disPay) {

			sell_price.setText("");
			sell_objection_declare.setVisibility(View.GONE);
			sell_deal_time_value.setText("");
			sell_type_value.setText("");
			checkOutProfitLoss.setText("");
			profit_allot_value.setText("");
			loss_compensate_value.setText("");
		} else {

			sell_price.setText(body.sellPrice);
			sell_objection_declare.setText(getObjection_declare());
			sell_objection_declare.setVisibility(View.VISIBLE);
			sell_deal_time_value
					.setText(DateUtils.formatMonthDayTime(Long.valueOf(Long
							.parseLong(body.sellTime)))); // body.sellTime
			sell_type_value.setText(body.sellMode);
			// The colour is set from the sign of offerorProfitLoss, which must parse as a number.
			checkOutProfitLoss.setTextColor(getTextColor(body.offerorProfitLoss));
			checkOutProfitLoss.setText(body.offerorProfitLoss);
			profit_allot_value.setText(body.userProfit);
			loss_compensate_value.setText(body.profitLoss);

		}

	}

	private int transformColor(int id) {
		return getResources().getColor(id);
	}

	private String transformString(int id) {
		return getResources().getString(id);
	}

	/**
	 * Routes replies by operationId. The wait dialog is dismissed first, whichever reply arrived.
	 */
	@Override
	public void netFinishOk(String operationId, BaseRes jbr,
			String tag) {

		hideWaitDialog();
		if (RequestInfo.G_CHECK_OUT_ORDER_INFO.getOperationType().equals(
				operationId)) {
			G_clear g_clear = (G_clear) jbr;
			if (g_clear.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				this.body = g_clear.body;
				resetUI();
			} else {
				showNoteDialog(null, g_clear.head.msg);
			}
		} else if (RequestInfo.DISSENT_VIEW.getOperationType().equals(
				operationId)) {
			ObjectionDetailsRes objection = (ObjectionDetailsRes) jbr;
			// serverTime arrives in milliseconds and is divided by 1000 to match the stored
			// seconds. For example, buyTime 1000 and serverTime 4601000 give 4601 − 1000 = 3601,
			// which is over TIME_OUT. A difference of exactly 3600 still counts as in time. The
			// sell side measures from clearTime, not sellTime.
			if (objection.head.code == NetworkResultInfo.SUCCESS.getValue()) {

				// body.buyTime number 委托买入时间 （秒）
				// body.clearTime number 平仓时间
				boolean timeout = objectionTimeout(
						Long.parseLong(mType.equals(TYPE_BUY) ? body.buyTime
								: body.clearTime),
						Long.parseLong(objection.head.serverTime) / 1000);

				objectionDeclare(timeout, objection.body);

			} else {
				showNoteDialog("", jbr.head.msg);
			}

		}
	}

	/**
	 * Reads the "orderNo" extra, records a statistics event and shows the wait dialog that
	 * netFinishOk hides. It then requests the gold order details before looking up the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detai_activity);

		orderNo = getIntent().getStringExtra("orderNo");
		StatisticsUtil.trackEvent(this, "CPB_Details_about_clearing");
		showWaitDialog("");
		G_clear.gClear(this, orderNo, this,
				RequestInfo.G_CHECK_OUT_ORDER_INFO.getOperationType());

		CTitle topL = (CTitle) findViewById(R.id.titleL);
		topL.setTitle(getResources().getString(R.string.order_detail));
		topL.setTitleClick(mListener);

		order_code_value = (TextView) findViewById(R.id.order_code_value);
		order_type_value = (TextView) findViewById(R.id.order_type_value);
		order_limit_value = (TextView) findViewById(R.id.order_limit_value);
		order_time_value = (TextView) findViewById(R.id.order_time_value);
		order_var_value = (TextView) findViewById(R.id.order_var_value);
		order_num_value = (TextView) findViewById(R.id.order_num_value);
		order_stop_loss_limit_value = (TextView) findViewById(R.id.order_stop_loss_limit_value);
		order_stop_loss_time_value = (TextView) findViewById(R.id.order_stop_loss_time_value);

		buy_price = (TextView) findViewById(R.id.buy_price);
		buy_objection_declare = (TextView) findViewById(R.id.buy_objection_declare);
		buy_deal_time_value = (TextView) findViewById(R.id.buy_deal_time_value);
		buy_type_value = (TextView) findViewById(R.id.buy_type_value);

		sell_price = (TextView) findViewById(R.id.sell_price);
		sell_objection_declare = (TextView) findViewById(R.id.sell_objection_declare);
		sell_deal_time_value = (TextView) findViewById(R.id.sell_deal_time_value);
		sell_type_value = (TextView) findViewById(R.id.sell_type_value);
		// 投资盈亏
		checkOutProfitLoss = (TextView) findViewById(R.id.checkOutProfitLoss);
		profit_allot_value = (TextView) findViewById(R.id.profit_allot_value);
		loss_compensate_value = (TextView) findViewById(R.id.loss_compensate_value);

		// Both labels share one listener, which tells them apart by view id.
		buy_objection_declare.setOnClickListener(mClickListener);
		sell_objection_declare.setOnClickListener(mClickListener);
	}

}
