/*
 * Shows stock orders in recycled rows, with a single placeholder row when the list is empty. The
 * order's numeric state decides which widgets a row shows and how they are coloured. A sell
 * button, shown only in state 3, carries the row position as its tag; SellButtonClickListener uses
 * it to open a confirmation dialog. Confirming sets the item's state to "100", redraws so the row
 * shows a spinner, and passes the order number to the SellListener. Tapping a row in state 2 or 3
 * opens the order detail screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.transaction.comm.ListAdapter;
import com.valnolor.cpb.transaction.comm.MyDialog;
import com.valnolor.cpb.transaction.comm.OrderStateInfo;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.comm.detail.StockOrderDetail;
import com.valnolor.cpb.transaction.stock.page.mode.StockOrdersRes.OrdersStateStruct;

public class SellOrderAdapter extends ListAdapter<OrdersStateStruct> {

	public static class SellViewHolder {

		/**
		 * Exactly one of emptyNote and container is visible: emptyNote for the placeholder row,
		 * container for a real order.
		 */
		public TextView emptyNote;

		public RelativeLayout container;

		public TextView orderTime;
		public TextView profitLoss;
		public TextView limit;
		public TextView stopLoss;
		public TextView amount;
		public TextView priceStart;
		public TextView priceEnd;
		public TextView sellButton;
		public TextView orderState;
		public ProgressBar progress;
		public ImageView smallArrow;

	}

	/**
	 * May stay null, in which case confirming a sale only changes the row locally.
	 */
	private SellListener sellListener;

	/**
	 * One listener serves every row; rows are told apart by the position tag on each sell button.
	 */
	private View.OnClickListener sellButtonListener = new SellButtonClickListener(
			this);

	/**
	 * Written by SellButtonClickListener just before the dialog opens.
	 */
	int selectedPosition;

	public SellOrderAdapter(Context context) {
		super(context);

	}

	/**
	 * The integer part gets 26sp and the dot plus decimals get 14sp, e.g. "12.50" becomes large
	 * "12" and small ".50". With no dot the whole text is large and the second span is empty. The
	 * data must not be null.
	 */
	private SpannableString formatPrice(String data) {
		SpannableString ss = new SpannableString(data);

		int dot = data.indexOf(".");
		if (dot == -1) {
			dot = data.length();
		}
		ss.setSpan(new AbsoluteSizeSpan(26, true), 0, dot,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(14, true), dot, data.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;

	}

	/**
	 * The key is always grey; the value is green only when non-empty, so an empty value leaves
	 * just the grey label.
	 */
	private SpannableString formatAmountWithColor(String key, String value) {
		SpannableString ss = new SpannableString(key + value);
		ss.setSpan(
				new ForegroundColorSpan(Util
						.transformColor(R.color.text_color_666666)), 0,
				key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!(value == null || value.length() == 0)) {
			ss.setSpan(
					new ForegroundColorSpan(Util
							.transformColor(R.color.profit_loss_green)),
					key.length(), key.length() + value.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;

	}

	/**
	 * Colours the amount, with its spaces, red. Example: name "ABC" and amount 100 give "ABC 100
	 * 股" with red from index 3 to 8.
	 */
	private CharSequence buildSellMessage(OrdersStateStruct os) {

		String stockAmount = " " + os.stockAmount + " ";

		String msg = os.stockName + stockAmount + "股";

		int startIndex = os.stockName.length();
		int endIndex = os.stockName.length() + stockAmount.length();

		return Util.strChangeColor(msg, startIndex, endIndex,
				Util.transformColor(R.color.secondary_red));
	}

	/**
	 * position is the list position of the order to sell.
	 */
	void showSellDialog(final int position) {

		// The dialog callback changes this same object, so the confirmed order is the one shown
		// when the dialog opened.
		final OrdersStateStruct item = (OrdersStateStruct) getItem(position);

		MyDialog myDialog = new MyDialog(mContext);

		myDialog.setTitleText(Util
				.transformString(R.string.stock_sell_market_price));

		myDialog.setMsgText(buildSellMessage(item));
		myDialog.setBtnClickListener(new MyDialog.onBtnClickListener() {

			@Override
			public void onBtnOkClick(View v) {

				// State "100" maps to the spinner case in updateStateView; the redraw happens
				// before the listener is told.
				item.orderState = "100";
				notifyDataSetChanged();

				if (sellListener != null) {
					sellListener.onSell(item.orderNo);

				}
			}

			@Override
			public void onBtnCancelClick(View v) {

			}
		});
		myDialog.show();

	}

	public interface SellListener {

		public void onSell(String orderNo);
	}

	/**
	 * A null order draws the placeholder; a null holder is ignored.
	 */
	private void bindOrder(SellViewHolder viewHolder, OrdersStateStruct os) {
		if (viewHolder == null) {
			return;
		}
		if (os == null) {

			viewHolder.emptyNote.setVisibility(View.VISIBLE);
			viewHolder.container.setVisibility(View.GONE);

		} else {

			viewHolder.emptyNote.setVisibility(View.GONE);
			viewHolder.container.setVisibility(View.VISIBLE);

			viewHolder.orderTime.setText(os.stockName);
			viewHolder.profitLoss.setText(formatPrice(os.floatingProfitLoss));
			viewHolder.profitLoss.setTextColor(Util.getColorByPlusMinus(os.floatingProfitLoss));
			viewHolder.limit.setText(os.applyAmount + "万");

			viewHolder.stopLoss.setText(formatAmountWithColor(
					Util.transformString(R.string.stop_loss_limit), os.zsFund
							+ "元"));
			viewHolder.amount.setText(os.stockAmount + "股");
			viewHolder.priceStart.setText(os.buyPrice);
			viewHolder.priceEnd.setText(os.newPrice);

			// This must come after the texts above, because states 5 to 8 override the profit
			// colour set a few lines earlier.
			updateStateView(viewHolder, os.orderState);

		}

	}

	/**
	 * Integer.parseInt throws for a null or non-numeric state. Each case sets only some widgets,
	 * and a recycled row keeps what its previous bind left on the rest.
	 */
	private void updateStateView(SellViewHolder viewHolder, String orderState) {

		final int state = Integer.parseInt(orderState);
		switch (state) {
		// Shows the state name in place of the sell button and hides the profit but keeps its
		// space.
		case 0:
			viewHolder.sellButton.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.orderState.setVisibility(View.VISIBLE);
			viewHolder.orderState
					.setText(OrderStateInfo.StockOrderStateInfo.getNameByState(state));
			viewHolder.profitLoss.setVisibility(View.INVISIBLE);
			break;
		// Hides amount, arrow and both prices, and blanks the stop-loss value, leaving only its
		// grey label.
		case 1:
			viewHolder.sellButton.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.orderState.setVisibility(View.VISIBLE);
			viewHolder.orderState
					.setText(OrderStateInfo.StockOrderStateInfo.getNameByState(state));
			viewHolder.amount.setVisibility(View.INVISIBLE);
			viewHolder.smallArrow.setVisibility(View.INVISIBLE);
			viewHolder.priceStart.setVisibility(View.INVISIBLE);
			viewHolder.priceEnd.setVisibility(View.INVISIBLE);

			viewHolder.profitLoss.setVisibility(View.INVISIBLE);
			viewHolder.stopLoss.setText(formatAmountWithColor(
					Util.transformString(R.string.stop_loss_limit), ""));
			break;
		// Same widgets as state 3, but shows the state name instead of the sell button.
		case 2:
			viewHolder.sellButton.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.orderState.setVisibility(View.VISIBLE);
			viewHolder.orderState
					.setText(OrderStateInfo.StockOrderStateInfo.getNameByState(state));
			viewHolder.amount.setVisibility(View.VISIBLE);
			viewHolder.smallArrow.setVisibility(View.VISIBLE);
			viewHolder.priceStart.setVisibility(View.VISIBLE);
			viewHolder.priceEnd.setVisibility(View.VISIBLE);
			viewHolder.profitLoss.setVisibility(View.VISIBLE);
			viewHolder.limit
					.setBackgroundResource(R.drawable.transaction_normal_limit_bg);
			break;
		// The only state that shows the sell button.
		case 3:
			viewHolder.sellButton.setVisibility(View.VISIBLE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.orderState.setVisibility(View.GONE);
			viewHolder.amount.setVisibility(View.VISIBLE);
			viewHolder.smallArrow.setVisibility(View.VISIBLE);
			viewHolder.priceStart.setVisibility(View.VISIBLE);
			viewHolder.priceEnd.setVisibility(View.VISIBLE);
			viewHolder.profitLoss.setVisibility(View.VISIBLE);
			viewHolder.limit
					.setBackgroundResource(R.drawable.transaction_normal_limit_bg);
			break;
		// A spinner replaces the button; 100 is the state set locally when a sale is confirmed.
		case 4:
		case 100:
			viewHolder.sellButton.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.VISIBLE);
			viewHolder.orderState.setVisibility(View.GONE);
			viewHolder.orderState
					.setText(OrderStateInfo.StockOrderStateInfo.getNameByState(state));
			break;
		// Ended-looking rows: grey limit background and grey profit text.
		case 5:
		case 6:
		case 7:
			viewHolder.sellButton.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.orderState.setVisibility(View.VISIBLE);
			viewHolder.orderState
					.setText(OrderStateInfo.StockOrderStateInfo.getNameByState(state));
			viewHolder.limit
					.setBackgroundResource(R.drawable.transaction_normal_limit_gray_bg);
			viewHolder.profitLoss.setTextColor(Util
					.transformColor(R.color.text_color_666666));

			break;

		case 8:
			viewHolder.sellButton.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.orderState.setVisibility(View.VISIBLE);
			viewHolder.orderState
					.setText(OrderStateInfo.StockOrderStateInfo.getNameByState(state));
			viewHolder.limit
					.setBackgroundResource(R.drawable.transaction_normal_limit_gray_bg);
			viewHolder.profitLoss.setTextColor(Util
					.transformColor(R.color.text_color_666666));

			break;
		// Unlisted states leave the row's widgets as the last bind set them.
		default:
			break;
		}
	}

	/**
	 * An empty list still reports one row, so the placeholder is drawn; getItemView checks
	 * super.getCount() to tell the cases apart.
	 */
	@Override
	public int getCount() {
		// 使显示默认提示图标
		return super.getCount() == 0 ? 1 : super.getCount();
	}

	/**
	 * Rows are inflated once and their widgets cached in a holder stored as the view's tag.
	 */
	@Override
	public View getItemView(final int position, View convertView,
			ViewGroup container) {

		SellViewHolder viewHolder = null;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sell_list_item, null);
			viewHolder = new SellViewHolder();
			viewHolder.emptyNote = (TextView) convertView
					.findViewById(R.id.empty_note);
			viewHolder.container = (RelativeLayout) convertView
					.findViewById(R.id.item_container);
			viewHolder.orderTime = (TextView) convertView
					.findViewById(R.id.order_time);

			viewHolder.profitLoss = (TextView) convertView
					.findViewById(R.id.profit_loss);
			viewHolder.limit = (TextView) convertView.findViewById(R.id.limit);
			viewHolder.stopLoss = (TextView) convertView
					.findViewById(R.id.stop_loss);
			viewHolder.amount = (TextView) convertView
					.findViewById(R.id.amount);
			viewHolder.priceStart = (TextView) convertView
					.findViewById(R.id.price_start);
			viewHolder.priceEnd = (TextView) convertView
					.findViewById(R.id.price_end);
			viewHolder.sellButton = (TextView) convertView
					.findViewById(R.id.sell_btn);
			viewHolder.orderState = (TextView) convertView
					.findViewById(R.id.order_state);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			viewHolder.smallArrow = (ImageView) convertView
					.findViewById(R.id.small_arrow);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (SellViewHolder) convertView.getTag();

		}

		// Checks the underlying count, because getCount above never returns 0.
		if (super.getCount() == 0) {

			bindOrder(viewHolder, null);
			// A recycled row may still carry an order's click listener, so the placeholder clears
			// it.
			convertView.setOnClickListener(null);
		} else {

			bindOrder(viewHolder, mList.get(position));
			// SellButtonClickListener reads this position back from the tag.
			viewHolder.sellButton.setTag(position);
			viewHolder.sellButton.setOnClickListener(sellButtonListener);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The order is read from mList at click time using the captured position; only
					// states "3" and "2" open the detail screen.
					if (mList.get(position).orderState.equals("3")
							|| mList.get(position).orderState.equals("2")) {
						Intent intent = new Intent(mContext,
								StockOrderDetail.class);
						intent.putExtra("orderNo", mList.get(position).orderNo);
						mContext.startActivity(intent);
					}

				}
			});
		}
		return convertView;
	}

	public void setSellListener(SellListener sellListener) {
		this.sellListener = sellListener;
	}
}
