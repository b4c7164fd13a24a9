/*
 * Shows one stock order's details and lets the user file or view a price objection on its buy side
 * or its sell side. onCreate requests the order by the "orderNo" extra and binds the views;
 * netFinishOk stores detailBody and resetUI fills the screen. Tapping an objection label records
 * the side in mType and requests any existing objection. The reply is timed against a one-hour
 * window from the buy or check-out time, and objectionDeclare then shows a timeout note, the
 * writing page or the existing objection.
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
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.comm.detail.mode.ObjectionDetailsRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockOrderDetailRes;

import unnamed.DateUtils;
import unnamed.StatisticsUtil;

/**
 * 
 * @des股票成交详情页
 */
public class StockOrderDetail extends BaseActivity {

	/**
	 * Side codes sent with the objection request. "1" measures the window from buyTime and
	 * anything else measures it from checkOutTime.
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
	 * 超时1小时
	 */
	private final static long TIME_OUT = 3600L;

	/**
	 * Stays null until a successful detail reply arrives. The click listener, resetUI and the
	 * objection path all read it.
	 */
	private StockOrderDetailRes.Body detailBody;

	/**
	 * 类型 1 表示买入; 2表示卖出
	 */
	private String mType = "";

	/**
	 * Sets the side from the view id and then requests the existing objection. Stock objections
	 * use order type "tpo" and an empty interface type. Any other id keeps the previous mType.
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
			ObjectionDetailsRes.dissentView(StockOrderDetail.this,
					detailBody.orderNo, "tpo", mType, "");

		}
	};

	/**
	 * The first string is coloured blue, and the second is coloured gray only when it is not
	 * empty. For example, lengths 4 and 6 give blue on 0–4 and gray on 4–10.
	 */
	private SpannableString getObjection_declare() {
		final String REJECT_PART1 = Util.transformString(R.string.order_detail_objection_declare);
		final String REJECT_PART2 = Util.transformString(R.string.order_detail_objection_declare_limit);
		final String REJECT = REJECT_PART1 + REJECT_PART2;
		SpannableString ss = new SpannableString(REJECT);

		ss.setSpan(
				new ForegroundColorSpan(Util.transformColor(R.color.text_blue)), 0,
				REJECT_PART1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (REJECT_PART2 != null && REJECT_PART2.length() != 0) {
			ss.setSpan(
					new ForegroundColorSpan(
							Util.transformColor(R.color.text_color_cccccc)),
					REJECT_PART1.length(), REJECT_PART1.length()
							+ REJECT_PART2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * A zero amount is gray, a positive one red and a negative one green. num must parse as a
	 * double or the call throws.
	 */
	private int getTextColor(String num) {

		int color;
		Double aNum = Double.parseDouble(num);
		if (aNum == 0) {
			color = Util.transformColor(R.color.text_color_666666);
		} else if (aNum > 0) {
			color = Util.transformColor(R.color.profit_gain_red);
		} else {
			color = Util.transformColor(R.color.profit_loss_green);
		}
		return color;
	}

	/**
	 * showDialog is true when there is no usable objection: the body is null, its price is null or
	 * empty, or its orderNo differs from detailBody.orderNo. When that holds and the window has
	 * passed, only a note appears. Unlike the gold page, no interfaceType extra is added.
	 */
	private void objectionDeclare(boolean timeout,
			ObjectionDetailsRes.Body objectionBody) {
		boolean showDialog = objectionBody == null
				|| (objectionBody != null
						&& objectionBody.price == null
						|| (objectionBody != null
								&& objectionBody.price != null && "".equals(objectionBody.price))
						|| (objectionBody != null
								&& !detailBody.orderNo
										.equals(objectionBody.orderNo)));

		if (timeout && showDialog) {
			showNoteDialog("提示",
					Util.transformString(R.string.objection_time_out));
		} else {

			Intent intent = null;
			if (showDialog) {
				intent = new Intent(this, WriteObjectionDeclare.class);
			} else {
				intent = new Intent(this, ObjectionDeclareDetail.class);
			}
			ObjectionDeclareDao.Dissents dissents = new ObjectionDeclareDao.Dissents();
			dissents.orderNo = detailBody.orderNo;
			dissents.orderType = "tpo";
			dissents.type = mType;
			Bundle bundle = new Bundle();
			bundle.putSerializable("Dissents", dissents);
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
	 * Appends units to the raw values. For example, a stockFund of "2" shows as "2万" and a
	 * buyAmount of "100" as "100股".
	 */
	private void resetUI() {
		order_code_value.setText(detailBody.no);
		order_type_value.setText(detailBody.productName + Util.transformString(R.string.place_order_right));

		order_limit_value.setText(detailBody.stockFund + "万");
		order_time_value.setText(detailBody.createTime);

		order_var_value.setText(detailBody.stockName);
		order_num_value.setText(detailBody.buyAmount + "股");

		order_stop_loss_limit_value.setText(detailBody.zsFund + "元");
		order_stop_loss_time_value.setText(detailBody.endTime);

		// The sell side is treated as unsettled when the trimmed checkOutTime or checkOutType is
		// "", "0" or "--". For example, a checkOutType of "  " trims to "" and hides the sell
		// rows.
		boolean disPay = detailBody.checkOutTime.trim().equals("") || detailBody.checkOutTime.trim().equals("0")
				|| detailBody.checkOutTime.trim().equals("--") || detailBody.checkOutType.trim().equals("") ||
				detailBody.checkOutType.trim().equals("0") || detailBody.checkOutType.trim().equals("--");

		buy_price.setText(detailBody.buyPrice);
		buy_objection_declare.setText(getObjection_declare());
		buy_objection_declare.setVisibility(View.VISIBLE);
		buy_deal_time_value.setText(DateUtils.formatMonthDayTime(Long
				.valueOf(Long.parseLong(detailBody.buyTime))));
		buy_type_value.setText(detailBody.buyType);


		// Sell rows get their text first and are then hidden with GONE. sellTime and
		// offerorProfitLoss are parsed either way, so both must be numeric even for an unsettled
		// order.
		sell_price.setText(detailBody.sellPrice);
		sell_price.setVisibility(disPay ? View.GONE : View.VISIBLE);
		sell_objection_declare.setText(getObjection_declare());
		sell_objection_declare.setVisibility(disPay ? View.GONE : View.VISIBLE);
		sell_deal_time_value
				.setText(DateUtils.formatMonthDayTime(Long.valueOf(Long
						.parseLong(detailBody.sellTime))));
		sell_deal_time_value.setVisibility(disPay ? View.GONE : View.VISIBLE);
		sell_type_value.setText(detailBody.sellType);
		sell_type_value.setVisibility(disPay ? View.GONE : View.VISIBLE);
		checkOutProfitLoss
				.setTextColor(getTextColor(detailBody.offerorProfitLoss));
		checkOutProfitLoss.setText(Util.addMarkByPlusMinus(detailBody.offerorProfitLoss));
		checkOutProfitLoss.setVisibility(disPay ? View.GONE : View.VISIBLE);
		profit_allot_value.setText(detailBody.traderGains);
		profit_allot_value.setVisibility(disPay ? View.GONE : View.VISIBLE);
		loss_compensate_value.setText(detailBody.lossCop);
		loss_compensate_value.setVisibility(disPay ? View.GONE : View.VISIBLE);

	}

	/**
	 * Dispatches on operationId after hiding the wait dialog. A failed detail reply shows its
	 * message, and detailBody stays unset.
	 */
	@Override
	public void netFinishOk(String operationId, BaseRes jbr,
			String tag) {

		hideWaitDialog();
		if (RequestInfo.S_TPO_ORDER_DETAILS.getOperationType().equals(
				operationId)) {
			StockOrderDetailRes stockOrderDetail = (StockOrderDetailRes) jbr;
			if (stockOrderDetail.head.code == NetworkResultInfo.SUCCESS
					.getValue()) {
				this.detailBody = stockOrderDetail.body;
				resetUI();
			}
			else {
				showNoteDialog(null, stockOrderDetail.head.msg);
			}
		} else if (RequestInfo.DISSENT_VIEW.getOperationType().equals(
				operationId)) {
			ObjectionDetailsRes objection = (ObjectionDetailsRes) jbr;
			// serverTime is in milliseconds and is divided by 1000 to compare with seconds. For
			// example, checkOutTime 500 and serverTime 4000000 give 4000 − 500 = 3500, which is
			// within the window.
			if (objection.head.code == NetworkResultInfo.SUCCESS.getValue()) {

				// detailBody.buyTime 委托买入时间 （秒）
				// detailBody.checkOutTime 平仓时间
				boolean timeout = objectionTimeout(
						Long.parseLong(mType.equals(TYPE_BUY) ? detailBody.buyTime
								: detailBody.checkOutTime),
						Long.parseLong(objection.head.serverTime) / 1000);

				objectionDeclare(timeout, objection.body);

			} else {
				showNoteDialog("", jbr.head.msg);
			}
		}

	}

	/**
	 * Records a statistics event, shows the wait dialog and requests the details with this class
	 * name as the tag. It then binds the views and attaches the objection listeners as each label
	 * is found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detai_activity);

		String orderNo = getIntent().getStringExtra("orderNo");
		StatisticsUtil.trackEvent(this, "CPB_Details_about_clearing");
		showWaitDialog("");
		StockOrderDetailRes.stockOrderDetail(orderNo,this,StockOrderDetail.class.getName());

		CTitle topL = (CTitle) findViewById(R.id.titleL);
		topL.setTitle(Util.transformString(R.string.order_detail));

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
		buy_objection_declare.setOnClickListener(mClickListener);
		buy_deal_time_value = (TextView) findViewById(R.id.buy_deal_time_value);
		buy_type_value = (TextView) findViewById(R.id.buy_type_value);

		sell_price = (TextView) findViewById(R.id.sell_price);
		sell_objection_declare = (TextView) findViewById(R.id.sell_objection_declare);
		sell_objection_declare.setOnClickListener(mClickListener);
		sell_deal_time_value = (TextView) findViewById(R.id.sell_deal_time_value);
		sell_type_value = (TextView) findViewById(R.id.sell_type_value);
		// 投资盈亏
		checkOutProfitLoss = (TextView) findViewById(R.id.checkOutProfitLoss);
		profit_allot_value = (TextView) findViewById(R.id.profit_allot_value);
		loss_compensate_value = (TextView) findViewById(R.id.loss_compensate_value);
	}

}
