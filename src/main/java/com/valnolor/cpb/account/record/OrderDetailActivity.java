/*
 * Loads one order's details by merchantOrderNo and orderNo and fills the order, buy, sell and
 * profit sections of the screen. onCreate sends the detail request and looks up the views.
 * netFinishOk stores the response body in orderBody and then calls bindOrderDetail, which reads
 * every value from orderBody and so cannot run before that. The buy and sell objection links share
 * one click listener. When a DISSENT_VIEW response arrives, the code checks whether one hour has
 * passed since the trade; if not, it opens either the form for a new objection or the detail of an
 * existing one. tradeDirection picks which trade time is checked and is passed on to the objection
 * page.
 */
package com.valnolor.cpb.account.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.AccountOrderDetailRes;
import com.valnolor.cpb.account.record.mode.ObjectionDeclareDao;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.transaction.comm.detail.ObjectionDeclareDetail;
import com.valnolor.cpb.transaction.comm.detail.WriteObjectionDeclare;
import com.valnolor.cpb.transaction.comm.detail.mode.ObjectionDetailsRes;

import unnamed.DateUtils;
import unnamed.LogUtil;
import unnamed.ObjectionClickListener;
import unnamed.OrderDetailTitleListener;
import unnamed.StatisticsUtil;
import unnamed.UiUtil;
import unnamed.UserPrefs;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity{

	private String orderNo;
	private String merchantOrderNo;

	private TextView orderCodeView;

	private TextView orderTypeView;
	private TextView orderLimitView;
	private TextView orderTimeView;
	private TextView orderVarView;
	private TextView orderNumView;
	private TextView stopLossLimitView;
	private TextView stopLossTimeView;

	private TextView buyPriceView;
	private TextView buyObjectionView;
	private TextView buyDealTimeView;
	private TextView buyTypeView;

	private TextView sellPriceView;
	private TextView sellObjectionView;
	private TextView sellDealTimeView;
	private TextView sellTypeView;

	private TextView profitLossView;
	private TextView profitAllotView;
	private TextView lossCompensateView;

	/**
	 * Null until the detail response succeeds; getOrderBody exposes it to helpers outside this
	 * class.
	 */
	private AccountOrderDetailRes.Body orderBody;
	/**
	 * Set outside this class: "1" means the buy side and anything else the sell side. It must be
	 * non-null when a DISSENT_VIEW response arrives, because equals is called on it.
	 */
	public String tradeDirection;
	

	private int getColorRes(int colorRes) {
		return getResources().getColor(colorRes);
	}
	
	/**
	 * Parses the amount as a double, so a non-numeric or null string throws. Zero stays neutral
	 * grey, a positive value is red and a negative one green; for example, "-12.5" gives green.
	 */
	private int getProfitColor(String number) {
		// 盈利为红色，亏损为绿色
		// 默认为中性色
		int textRes = getColorRes(R.color.text_color_666666);
		Double num = Double.parseDouble(number);
		LogUtil.logError("GoldOrderDetailActivity", "num=" + num);
		if (num == 0) {
			textRes = getColorRes(R.color.text_color_666666);
		} else if (num > 0) {
			textRes = getColorRes(R.color.profit_gain_red);
		}else {
			textRes = getColorRes(R.color.profit_loss_green);
		}
		return textRes;
	}

	public static AccountOrderDetailRes.Body getOrderBody(OrderDetailActivity activity) {
		return activity.orderBody;
	}

	private void bindOrderDetail() {
		orderCodeView.setText(UiUtil.nullToEmpty(orderBody.orderId));

		orderTypeView.setText(UiUtil.nullToEmpty(orderBody.productName));
		// For orderType "au" the limit is fixed at 1万 and the count is in 手; other orders show
		// stockAmount in 万 and the count in 股.
		if(UiUtil.nullToEmpty(orderBody.orderType).equals("au")){
			orderLimitView.setText("1万");
		}else{
			orderLimitView.setText(UiUtil.nullToEmpty(orderBody.stockAmount)+"万");
		}

		orderTimeView.setText(UiUtil.nullToEmpty(orderBody.createTime));
		orderVarView.setText(buildTitleSpan());

		if(UiUtil.nullToEmpty(orderBody.orderType).equals("au")) {
			orderNumView.setText(UiUtil.nullToEmpty(orderBody.stockCount)+"手");
		}else{
			orderNumView.setText(UiUtil.nullToEmpty(orderBody.stockCount)+"股");
		}


		// These fields are used without null checks. In the open-order test that follows,
		// sellPrice, clearTime and clearTypeDesc must also be non-null, or equals and trim throw.
		// The order counts as still open if any of these holds: sell price "0", clear time "--" or
		// "0", or an empty clear type description.
		stopLossLimitView.setText(orderBody.zsAmount+getStringRes(R.string.currency_unit));
		stopLossTimeView.setText(orderBody.endTime);
		//是否平仓false是，true否
		boolean isUnClose=true;
		//判断是否平仓
		if(orderBody.sellPrice.equals("0")||orderBody.clearTime.trim().equals("--")
				||orderBody.clearTime.trim().equals("0")||orderBody.clearTypeDesc.equals(""))
			isUnClose=true;
		else
			isUnClose=false;
		//买入信息
		buyPriceView.setText(orderBody.buyPrice);
		buyObjectionView.setText(buildObjectionLink());
		buyObjectionView.setVisibility(View.VISIBLE);
		// buyTime must be a numeric string, since Long.parseLong throws otherwise.
		buyDealTimeView.setText(DateUtils.formatMonthDayTime(Long.parseLong(orderBody.buyTime)));
		buyTypeView.setText(UiUtil.nullToEmpty(orderBody.buyMode));

		//卖出及盈亏结算信息
		if(isUnClose) {
			// An open order blanks every sell and profit field and hides the sell objection link.
			sellPriceView.setText("");
			sellObjectionView.setVisibility(View.GONE);
			sellDealTimeView.setText("");
			sellTypeView.setText("");

			profitLossView.setText("");
			profitAllotView.setText("");
			lossCompensateView.setText("");
		}else {
			sellPriceView.setText(UiUtil.nullToEmpty(orderBody.sellPrice));
			sellObjectionView.setText(buildObjectionLink());
			sellObjectionView.setVisibility(View.VISIBLE);
			// sellTime must also be numeric here, but only for a closed order.
			sellDealTimeView.setText(DateUtils.formatMonthDayTime(Long.parseLong(orderBody.sellTime)));
			sellTypeView.setText(orderBody.sellMode);

			// The colour follows the sign of offerorProfitLoss, and the text shown is that same
			// string.
			profitLossView.setTextColor(getProfitColor(orderBody.offerorProfitLoss));
			profitLossView.setText(orderBody.offerorProfitLoss);
			profitAllotView.setText(orderBody.userProfit);
			lossCompensateView.setText(orderBody.profitLoss);

		}
	}


	private void openObjectionPage(ObjectionDetailsRes.Body body) {
		Intent intent;
		// A new objection form opens when no objection exists for this order: a null body, a
		// missing or empty price, or an objection whose orderNo differs from this order's
		// merchantOrderNo. Otherwise the existing objection's detail page opens.
		if (body == null || body.price == null || "".equals(body.price) || !orderBody.merchantOrderNo.equals(body.orderNo)) 
			intent = new Intent(OrderDetailActivity.this, WriteObjectionDeclare.class);
		else 
			intent = new Intent(OrderDetailActivity.this, ObjectionDeclareDetail.class);

		ObjectionDeclareDao.Dissents dissents = new ObjectionDeclareDao.Dissents();
		dissents.orderNo = orderBody.merchantOrderNo;
		// Always "au" here, whatever orderBody.orderType holds.
		dissents.orderType = "au";
		// 1 买入，否则为卖出
		dissents.type = tradeDirection;

		Bundle bundle = new Bundle();
		bundle.putSerializable("Dissents", dissents);
		bundle.putString("interfaceType", UserPrefs.getInstance(this).getProductType());
		intent.putExtras(bundle);

		startActivity(intent);
	}

	private boolean isTimeOut(long startTime, long serverTime) {
		// startTime is compared in the unit that serverTime has after netFinishOk divides it by
		// 1000. More than 3600 counts as timed out; for example, trade time 1000 and server time
		// 4601000 give 4601 - 1000 = 3601, so the window is closed.
		long interval = serverTime-startTime;
		if (interval > 3600) return true;
		return false;
	}

	private SpannableString buildTitleSpan() {
		String buyType = UiUtil.nullToEmpty(orderBody.buyType);
		// buyType "0" appends make_more in red and "1" appends make_empty in green, each after the
		// stock code and a plus sign in grey. Any other value shows the code alone in grey.
		// Example: a 6-character code with buyType "0" gives a grey span over characters 0 to 6
		// and a red span from 7.
		String specStr = orderBody.stockCode+"+";
		String buyTypeSpec = "";
		if (buyType.equals("0")) {
			buyTypeSpec = getStringRes(R.string.make_more);
		} else if (buyType.equals("1")) {
			buyTypeSpec = getStringRes(R.string.make_empty);
		}else {
			specStr = orderBody.stockCode;
		}

		SpannableString ss = new SpannableString(specStr + buyTypeSpec);
		ss.setSpan(new ForegroundColorSpan(getColorRes(R.color.text_color_666666)), 0, specStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (null != buyTypeSpec && buyTypeSpec.length() != 0) {
			if (buyType.equals("0")) {
				ss.setSpan(new ForegroundColorSpan(getColorRes(R.color.profit_gain_red)),
						specStr.length(), specStr.length() + buyTypeSpec.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if (buyType.equals("1")) {
				ss.setSpan(new ForegroundColorSpan(getColorRes(R.color.profit_loss_green)),
						specStr.length(), specStr.length() + buyTypeSpec.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
		return ss;
	}

	private String getStringRes(int id) {
		return getResources().getString(id);
	}

	private SpannableString buildObjectionLink() {
		String linkStr = getStringRes(R.string.order_detail_objection_declare);
		String limitToast = getStringRes(R.string.order_detail_objection_declare_limit);
		// The link text is blue and the limit note after it light grey; the second span is skipped
		// when the note string is empty.
		SpannableString ss = new SpannableString(linkStr + limitToast);
		ss.setSpan(new ForegroundColorSpan(getColorRes(R.color.text_blue)), 0, linkStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (null != limitToast && limitToast.length() != 0) {
			ss.setSpan(new ForegroundColorSpan(getColorRes(R.color.text_color_cccccc)),
					linkStr.length(), linkStr.length() + limitToast.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	@Override
	public void netFinishOk(String operationType, BaseRes response, String data) {
		hideWaitDialog();
		if (RequestInfo.accountOrderDetail.getOperationType().equals(operationType)) {
			AccountOrderDetailRes resp = (AccountOrderDetailRes) response;
			if (resp.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				orderBody = resp.body;
				bindOrderDetail();
			} else {
				showNoteDialog(null, resp.head.msg);
			}
		} else if (RequestInfo.DISSENT_VIEW.getOperationType().equals(operationType)) {
			ObjectionDetailsRes resp = (ObjectionDetailsRes) response;
			if (resp.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				long tradeTime;
				// The objection window starts at the buy time for direction "1" and at the clear
				// time otherwise; both must parse as long.
				if(tradeDirection.equals("1")) //买入异议时间限制
                    tradeTime=Long.parseLong(orderBody.buyTime);
					else  //卖出异议时间限制
						tradeTime=Long.parseLong(orderBody.clearTime);
				// serverTime is divided by 1000 before the comparison, so that it matches the unit
				// of the trade time.
				if (isTimeOut(tradeTime, (Long.parseLong(resp.head.serverTime)/1000))) {
					showNoteDialog("提示", getStringRes(R.string.objection_time_out));
				} else {
					openObjectionPage(resp.body);
				}
			} else {
				showNoteDialog("", response.head.msg);
			}
		}
	}

	/**
	 * Built during field initialisation with this activity and shared by both the buy and sell
	 * objection links.
	 */
	private View.OnClickListener objectionClickListener = new ObjectionClickListener(this);

	private CTitle.TitleClick titleClickListener = new OrderDetailTitleListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detai_activity);
		// 读取数据
		orderNo = getIntent().getStringExtra("orderNo");
		merchantOrderNo = getIntent().getStringExtra("merchantOrderNo");
		StatisticsUtil.trackEvent(this,"CPB_Details_about_clearing");
		showWaitDialog("");
		// Sends both order numbers; the reply comes back to netFinishOk tagged with the
		// accountOrderDetail operation type.
		AccountOrderDetailRes.gClear(this,merchantOrderNo, orderNo, this,
				RequestInfo.accountOrderDetail.getOperationType());
		// 标题
		CTitle title = (CTitle) findViewById(R.id.titleL);
		title.setTitle(getResources().getString(R.string.order_detail));
		//设置标题栏监听事件
		title.setTitleClick(titleClickListener);

		//订单详情
		orderCodeView = (TextView) findViewById(R.id.order_code_value);


		orderTypeView = (TextView) findViewById(R.id.order_type_value);
		orderLimitView = (TextView) findViewById(R.id.order_limit_value);
		orderTimeView = (TextView) findViewById(R.id.order_time_value);
		orderVarView = (TextView) findViewById(R.id.order_var_value);
		orderNumView = (TextView) findViewById(R.id.order_num_value);
		stopLossLimitView = (TextView) findViewById(R.id.order_stop_loss_limit_value);
		stopLossTimeView = (TextView) findViewById(R.id.order_stop_loss_time_value);


		//买入
		buyPriceView = (TextView) findViewById(R.id.buy_price);
		buyObjectionView = (TextView) findViewById(R.id.buy_objection_declare);
		buyDealTimeView = (TextView) findViewById(R.id.buy_deal_time_value);
		buyTypeView = (TextView) findViewById(R.id.buy_type_value);

		//卖出及盈亏结算
		sellPriceView = (TextView) findViewById(R.id.sell_price);
		sellObjectionView = (TextView) findViewById(R.id.sell_objection_declare);
		sellDealTimeView = (TextView) findViewById(R.id.sell_deal_time_value);
		sellTypeView = (TextView) findViewById(R.id.sell_type_value);

		profitLossView = (TextView) findViewById(R.id.checkOutProfitLoss);
		profitAllotView = (TextView) findViewById(R.id.profit_allot_value);
		lossCompensateView = (TextView) findViewById(R.id.loss_compensate_value);

		//设置异议申报链接
		buyObjectionView.setOnClickListener(objectionClickListener);
		sellObjectionView.setOnClickListener(objectionClickListener);
	}
	
}
