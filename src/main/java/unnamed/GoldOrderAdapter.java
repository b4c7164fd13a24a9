/*
 * Lists open gold orders, binding each row's time, direction, prices, floating profit and
 * stop-loss, and choosing its controls from the order's state. When the list is empty, getCount
 * still reports one row so that getItemView can show the empty note. A tap on a sell button goes
 * through ItemClickListener, which copies the row position from the button's tag into
 * selectedPosition and calls showSellConfirmDialog. Confirming sends a G_sell request, marks the
 * order as selling and redraws the list. SellCallback routes session timeouts and network errors
 * to the activity and shows a toast when the server rejects the sale.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.transaction.comm.ConfirmDialog;
import com.valnolor.cpb.transaction.comm.ListAdapter;
import com.valnolor.cpb.transaction.comm.OrderStateInfo;
import com.valnolor.cpb.transaction.comm.detail.GoldOrderDetailActivity;
import com.valnolor.cpb.transaction.gold.order.mode.G_sell;
import com.valnolor.cpb.transaction.gold.order.mode.G_tradeOrders;

import java.util.List;

/**
 * 系统名:  黄金未平仓单列表显示页适配器
 */
public class GoldOrderAdapter extends ListAdapter<G_tradeOrders.Order> {
	private BaseActivity activity;
	private ConfirmDialog confirmDialog;
	
	public GoldOrderAdapter(Context context, List<G_tradeOrders.Order> list) {
		super(context, list);
		// The context must be a BaseActivity, or the cast throws. The activity later receives the
		// wait-dialog, session-timeout and network-error calls.
		activity = (BaseActivity) context;
	}

		private int getColorById(int id) {
			return mContext.getResources().getColor(id);
		}

		
		private int getProfitColor(String profitLoss) {
			// Positive profit is red, negative is green and zero is gray; for example, "-1.20"
			// gives green. The string is parsed, so non-numeric text throws NumberFormatException.
			int colorId = Double.parseDouble(profitLoss) > 0 ? R.color.profit_gain_red
					: (Double.parseDouble(profitLoss) < 0 ? R.color.profit_loss_green
							: R.color.text_color_999999);
			return getColorById(colorId);
		}
		
		private SpannableString buildColoredText(String tip, String content) {
			SpannableString spanString;
			// The tip prefix is drawn in gray 666666 and the content after it in the loss green,
			// for example the stop-loss label followed by the amount and its currency unit.
			spanString =  new SpannableString(tip + content);
			spanString.setSpan(new ForegroundColorSpan(
					getColorById(R.color.text_color_666666)), 0, tip.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//格式化止损
			if(content!=null&&content.length()!=0){
				spanString.setSpan(new ForegroundColorSpan(
						getColorById(R.color.profit_loss_green)), tip.length(), tip.length()
						+ content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spanString;
		}
		
		/**
		 * 
		 * @param holder
		 *            用来显示数据的每一个项单元
		 * @param orderState
		 *            未平仓单卖出状态，
		 */
		private void bindOrderState(OrderViewHolder holder, int orderState, String orderStateDesc) {
			// Rows are recycled, so the arrow, the end price and both direction tags are reset to
			// visible and enabled before the state-specific changes. States 0 and 1 show the
			// description and replace price, profit and stop-loss with the no-data text. State 2
			// shows the sell button and state 3 the progress bar. States 4 to 7 show a state
			// label, gray profit and disabled direction tags.
			holder.smallArrow.setVisibility(View.VISIBLE);
			holder.priceEnd.setVisibility(View.VISIBLE);

			holder.orderMore.setEnabled(true);
			holder.orderEmpty.setEnabled(true);
			
			switch (orderState) {
			//失败 成买失败、待卖出失败、卖出委托失败
			case 0:
				holder.sellButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.orderState.setVisibility(View.VISIBLE);
				holder.orderState.setText(orderStateDesc);
				holder.priceStart.setText(getStringById(R.string.transaction_no_data));
				holder.smallArrow.setVisibility(View.INVISIBLE);
				holder.priceEnd.setVisibility(View.INVISIBLE);
				holder.profitLoss.setTextColor(getColorById(R.color.text_color_333333));
				holder.profitLoss.setText(getStringById(R.string.transaction_no_data));
				//止损
				holder.stopLoss.setText(getStringById(R.string.stop_loss_limit) + getStringById(R.string.transaction_no_data));
				holder.orderMore.setEnabled(false);
				holder.orderEmpty.setEnabled(false);
				break;
				//成交
			case 1:
				holder.sellButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.orderState.setVisibility(View.VISIBLE);
				holder.orderState.setText(orderStateDesc);
				holder.priceStart.setText(getStringById(R.string.transaction_no_data));
				holder.smallArrow.setVisibility(View.INVISIBLE);
				holder.priceEnd.setVisibility(View.INVISIBLE);
				holder.profitLoss.setTextColor(getColorById(R.color.text_color_333333));
				holder.profitLoss.setText(getStringById(R.string.transaction_no_data));
				//止损
				holder.stopLoss.setText(getStringById(R.string.stop_loss_limit) + getStringById(R.string.transaction_no_data));
				holder.orderMore.setEnabled(false);
				holder.orderEmpty.setEnabled(false);		
				break;
			//可卖出
			case 2:
				holder.sellButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.orderState.setVisibility(View.GONE);
				break;
			//处理中
			case 3:
				holder.sellButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.orderState.setVisibility(View.GONE);
				break;
			//成平 、已平
			case 4:
			// States 4, 5 and 6 take their label from GoldOrderStateInfo.getNameByState; state 7
			// below uses the server's description instead.
			case 5:
			case 6:		
				holder.sellButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.orderState.setVisibility(View.VISIBLE);
				holder.orderState.setText(OrderStateInfo.GoldOrderStateInfo.getNameByState(orderState));
				holder.profitLoss.setTextColor(getColorById(R.color.text_color_666666));
				holder.orderMore.setEnabled(false);
				holder.orderEmpty.setEnabled(false);
				break;
			case 7:
				holder.sellButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.orderState.setVisibility(View.VISIBLE);
				holder.orderState.setText(orderStateDesc);
				holder.profitLoss.setTextColor(getColorById(R.color.text_color_666666));
				holder.orderMore.setEnabled(false);
				holder.orderEmpty.setEnabled(false);
				break;
			default:
				break;
			}
		}

		/**
		 * 
		 * @param holder
		 *            用来显示数据的每一个项单元
		 * @param orderBean
		 *            为某个项单元对应的数据对象
		 */
		private void bindOrder(OrderViewHolder holder, G_tradeOrders.Order orderBean, int  position) {
			//为空时提示"现在没有补单"
			if (orderBean == null && position == 0) {
				//空数据时显示的textview有背景色 不为空时隐藏
				holder.emptyNote.setVisibility(View.VISIBLE);
				// A null order at position 0 is the placeholder row that getCount adds for an
				// empty list.
				holder.itemContainer.setVisibility(View.GONE);
			} else {
				holder.emptyNote.setVisibility(View.GONE);
				holder.itemContainer.setVisibility(View.VISIBLE);
				// Fields are bound only when the order has a state description; without one, the
				// container is shown but none of its fields are set here.
				if (orderBean != null && orderBean.orderStateDesc != null) {
					LogUtil.logDebug("OrderPageGoldAdapter", "order=" +orderBean+ "\nmTime=" + orderBean.createTime);
					LogUtil.logDebug("OrderPageGoldAdapter", "orderNo=" +orderBean.orderNo);
					LogUtil.logDebug("OrderPageGoldAdapter", "orderStateDesc=" +orderBean.orderStateDesc);
					holder.orderTime.setText(orderBean.createTime);
					//买入时间点左边的箭头、多、空是网页传回  买入时间点显示红色， +XX.00  卖出时间点显示绿色， -XX.00  盈亏每一行都是动态数据 涨红、字绿  
					//卖出时的箭头不显示
					holder.orderMore.setVisibility(orderBean.buyType == 0?View.VISIBLE:View.GONE);
					// buyType 0 shows orderMore and 1 shows orderEmpty; any other value hides
					// both.
					holder.orderEmpty.setVisibility(orderBean.buyType == 1?View.VISIBLE:View.GONE);

					holder.priceStart.setText(orderBean.buyPrice);
					holder.priceEnd.setText(orderBean.newPrice);
					//盈亏
					holder.profitLoss.setTextColor(getProfitColor(orderBean.floatingProfitLoss));
					// The profit text gets its decimals and sign from formatProfitText, while
					// getProfitColor picks its color from the sign.
					holder.profitLoss.setText(formatProfitText(orderBean.floatingProfitLoss));
					//止损
					SpannableString spanString = buildColoredText(getStringById(R.string.stop_loss_limit), orderBean.stopLossAmount+getStringById(R.string.currency_unit));
					holder.stopLoss.setText(spanString);
					// State styling runs last so it can override the prices, profit and stop-loss
					// set above, as states 0 and 1 do.
					bindOrderState(holder, orderBean.orderState, orderBean.orderStateDesc);
				}
			}
		}

		private void handleSellResponse(String operation, BaseRes res){
				// Only the G_SELL operation is handled. A success code shows nothing here, because
				// the row was already marked as selling when the request was sent. Any other code
				// shows the server message in a centered long toast.
				if (RequestInfo.G_SELL.getOperationType().equals(operation)) {
					G_sell myRes = (G_sell) res;
					if (myRes.head.code != NetworkResultInfo.SUCCESS.getValue()) {
						Toast toast = Toast.makeText(activity, myRes.head.msg,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} 
				}
			}
		
		private SpannableString formatProfitText(String profit) {
			// Adds ".00" when there is no decimal point, prefixes positive values with "+", then
			// draws the part before the point at 26dp and the rest at 14dp. "12.5" becomes
			// "+12.5", with "+12" large and ".5" small. "-3" becomes "-3.00", with "-3" large. "0"
			// becomes "0.00" without a sign.
			if (!profit.contains(".")) {
				profit += ".00";
			}
			profit = Double.parseDouble(profit) > 0 ? ("+" + profit) : profit;
			SpannableString s = new SpannableString(profit);
			int i = profit.indexOf(".");
			s.setSpan(new AbsoluteSizeSpan(26, true), 0,
					i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new AbsoluteSizeSpan(14, true), i, profit.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return s;
		}
		
		private String getStringById(int id) {
			return mContext.getResources().getString(id);
		}
		
		private SpannableString buildSellConfirmText(int type) {
			// buyType 0 picks the make_more word in red, and any other type picks the make_empty
			// word in green. The word sits between the gray sell_affirm and sell_commit texts.
			String flow = type == 0 ? getStringById(R.string.make_more) : getStringById(R.string.make_empty);
			String tip = getStringById(R.string.sell_affirm);
			String tail = getStringById(R.string.sell_commit);
			SpannableString msg = new SpannableString(tip + flow + tail);
			msg.setSpan(new ForegroundColorSpan(
					getColorById(R.color.text_color_666666)), 0, tip.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			//格式化“做多”、“做空”
			if (flow != null && flow.length() != 0) {
				msg.setSpan(new ForegroundColorSpan(
						getColorById(type == 0 ? R.color.profit_gain_red : R.color.profit_loss_green)), tip.length(), tip.length()
						+ flow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msg.setSpan(new ForegroundColorSpan(
						getColorById(R.color.text_color_666666)),
						tip.length() + flow.length(), tip.length()
								+ flow.length() + tail.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return msg;
		}
		
		/**
		 * 未平仓单列表项的控件
		 * 
		 */
		public static class OrderViewHolder {
			//未平仓单的时间点
			public TextView orderTime;
			//多
			public TextView orderMore;
			//空
			public TextView orderEmpty;
			//点卖出，卖出利润会有正负
			public TextView profitLoss;
			//止损
			public TextView stopLoss;		
			//买入价
			public TextView priceStart;
			/**
			 * Shows the order's newPrice after the small arrow; states 0 and 1 make it invisible.
			 */
			public TextView priceEnd;
			//卖出标签，整体个按钮，大小通过图片形成 
			public TextView sellButton;
			//卖出状态
			public TextView orderState;
			//空数据时显示
			public TextView emptyNote;
			/**
			 * Holds every order field and is hidden whenever the empty note is shown.
			 */
			public RelativeLayout  itemContainer;
			//转圈圈
			public ProgressBar progressBar;
			//买入时间点左边的箭头
			public ImageView smallArrow;
		}

		@Override
		public int getCount() {
			int size = 0;
			if(mList!= null){
				size = mList.size();
			}
			return size == 0?1:size;
		}

		//点击卖出的项
		int selectedPosition;
		/**
		 * One listener serves every sell button and tells the rows apart by the position stored in
		 * each button's tag.
		 */
		private View.OnClickListener clickListener = new ItemClickListener(this);

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			OrderViewHolder holder = null;
			View view = convertView;
			// Views are inflated only when no recycled view is passed in. The holder is kept in
			// the view's tag so that recycled rows skip the findViewById lookups.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.sell_list_gold_item, null);
				holder = new OrderViewHolder();
				holder.emptyNote = (TextView) view.findViewById(R.id.empty_note);
				holder.itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
				holder.orderTime = (TextView) view.findViewById(R.id.order_time);
				holder.profitLoss = (TextView) view.findViewById(R.id.profit_loss);
				holder.orderMore = (TextView) view.findViewById(R.id.order_more);
				holder.orderEmpty = (TextView) view.findViewById(R.id.order_empty);
				holder.stopLoss = (TextView) view.findViewById(R.id.stop_loss);
				holder.priceStart = (TextView) view.findViewById(R.id.price_start);
				holder.priceEnd = (TextView) view.findViewById(R.id.price_end);
				// sellButton
				holder.sellButton = (TextView) view.findViewById(R.id.sell_btn);
				holder.orderState = (TextView) view.findViewById(R.id.order_state);
				//progressBar
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
				// smallArrow
				holder.smallArrow = (ImageView) view.findViewById(R.id.small_arrow);
				view.setTag(holder);
			} else {
				holder = (OrderViewHolder) view.getTag();
			}
			// With an empty list, the order stays null, and bindOrder treats it as the placeholder
			// row.
			G_tradeOrders.Order orderBean= null;
			if(mList != null && mList.size()!= 0){
				orderBean= mList.get(position);
			}
			bindOrder(holder, orderBean, position);
			// The tag must be an Integer position, because ItemClickListener casts it back before
			// opening the confirm dialog.
			holder.sellButton.setTag(position);
			holder.sellButton.setOnClickListener(clickListener);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The data check makes a tap on the placeholder row do nothing; a row with
					// data passes its order number as the "orderNo" extra.
					if(mList != null && mList.size() != 0){
						if (mList.get(position).orderStateDesc != null) {
							//可卖出状态才进入详情
							if (OrderStateInfo.GoldOrderStateInfo.getStateByName(
									mList.get(position).orderStateDesc) == 2
									) {
								Intent intent = new Intent(mContext, GoldOrderDetailActivity.class);
								intent.putExtra("orderNo", mList.get(position).orderNo + "");
								mContext.startActivity(intent);
							}
						}
				    }
				}
			});
			return view;
		}

		final void showSellConfirmDialog(final int position) {
			confirmDialog = new ConfirmDialog(mContext);
			//默认做空
			int type = 1;
			// A null list leaves type 1. Otherwise the order's buyType chooses both the message
			// and the OK button background.
			if(mList != null){
				type = mList.get(position).buyType;
			}
			confirmDialog.setMsgText(this.buildSellConfirmText(type));
			confirmDialog.setBtnOkBg((type==0 ?R.drawable.transaction_look_up_btn : R.drawable.transaction_look_down_btn));
			confirmDialog.setBtnClickListener(new ConfirmDialog.onBtnClickListener() {
				@Override
				public void onBtnOkClick(View view) {

					activity.hideWaitDialog();
					// The request goes through G_sell.gSell with a new SellCallback. The local
					// order is then switched to the SELLING state, and notifyDataSetChanged
					// redraws the row, which bindOrderState styles from that state.
					G_sell.gSell(activity, mList.get(position).orderNo, new SellCallback(), RequestInfo.G_SELL.getOperationType() );
					mList.get(position).orderStateDesc = OrderStateInfo.GoldOrderStateInfo.SELLING.getName();
					mList.get(position).orderState = OrderStateInfo.GoldOrderStateInfo.getStateByName(
							OrderStateInfo.GoldOrderStateInfo.SELLING.getName());
					notifyDataSetChanged();
				}

				@Override
				public void onBtnCancelClick(View view) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
		}
		
		class SellCallback implements NetworkRequestManager.Callback {
			@Override
			public void callBack(String operation, Object result, int statusCode, String contextTag) {
				try {
					// Status 0 means a response arrived. A session-timeout code goes to
					// activity.sessionTimeout, and every other result goes to handleSellResponse.
					// A non-zero status is reported as network error type 1.
					if (statusCode == 0) {
						BaseRes res = (BaseRes) result;
						if ( res.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
							activity.sessionTimeout(null, res.head.msg);
						} else {
							handleSellResponse(operation, res);
						}
					} else {
						activity.netErr(operation, 1, "");
					}
				} catch (Exception e) {
					// Any exception while handling the result, such as a failed cast, is logged
					// and reported as network error type 2.
					LogUtil.logError(getClass().getName(), operation + "=" +e);
					activity.netErr(operation, 2, "");
				}
			}
		}
}
