/*
 * Binds one order record to each list row: stock name, icon, applied amount, buy→sell price,
 * offeror profit/loss, settlement state and date. A row's child views are looked up once, when the
 * row is inflated, and kept in a ViewHolder stored as the view's tag. Recycled rows reuse them.
 * Every bind rereads the adapter's list and indexes it by position. The sign of offerorProfitLoss
 * picks the profit text's color, and zero also changes its size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.HcallOrdersRes;
import com.valnolor.cpb.transaction.comm.ArrayListAdapter;

import java.util.ArrayList;

public class OrderRecordAdapter2 extends ArrayListAdapter<HcallOrdersRes.Order> {

	private Context context;
	private ArrayList<HcallOrdersRes.Order> orders;
	private LayoutInflater inflater;

	public OrderRecordAdapter2(Context context) {
		super(context);
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_record_adapter,
					parent, false);
			holder = new ViewHolder();
			holder.icon = (RelativeLayout) convertView.findViewById(R.id.icon);
			holder.amountTextIcon = (TextView) convertView
					.findViewById(R.id.iconText);
			holder.priceText = (TextView) convertView.findViewById(R.id.value);
			holder.profitText = (TextView) convertView
					.findViewById(R.id.amountText);
			// Records the layout's text size in pixels at inflation, before any bind alters it, so
			// each later bind can restore it.
			holder.profitTextSize = holder.profitText.getTextSize();
			holder.timeText = (TextView) convertView.findViewById(R.id.setTime);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.settleAccountsText);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.product_invite_name);
			convertView.setTag(holder);
		}
		// Runs for both new and recycled rows, so the holder always comes from the tag.
		holder = (ViewHolder) convertView.getTag();
		// Fetched on every bind so the field follows whatever list the adapter currently holds.
		orders = getList();
		holder.nameText.setText(UiUtil.nullToEmpty(orders.get(position).stockName)); // 股票名称
		holder.icon.setBackgroundResource(R.drawable.money_stock); // 股票图标
		holder.amountTextIcon.setText(UiUtil.nullToEmpty(orders.get(position).applyAmount) + "万"); // 申请金额
		holder.priceText.setText(UiUtil.nullToEmpty(orders.get(position).buyPrice)
				+ context.getString(R.string.arrow)
				+ UiUtil.nullToEmpty(orders.get(position).sellPrice)); // 预约买卖价
		// Needed because the zero branch switches to size 27, which the one-argument setTextSize
		// reads as scaled sp. Without this reset, a recycled row would keep that size for nonzero
		// values.
		holder.profitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.profitTextSize);
		/* Offeror配资人利润大于0 */
		if ((UiUtil.toFloat(orders.get(position).offerorProfitLoss) > 0)) {
			// If toFloat yields NaN, every comparison is false, so no branch runs and the row
			// keeps the previous text and color.
			holder.profitText.setText(UiUtil.formatAmount(""
					+ orders.get(position).offerorProfitLoss)); // 配资人盈亏
			holder.profitText.setTextColor(Color.parseColor("#E6081E"));
		}
		/* Offeror配资人利润小于0 */
		else if ((UiUtil.toFloat(orders.get(position).offerorProfitLoss) < 0)) {
			holder.profitText.setText(UiUtil.formatAmount(orders.get(position).offerorProfitLoss)); // 配资人盈亏
			holder.profitText.setTextColor(Color.parseColor("#6EBD13"));
		}
		/* Offeror配资人利润也为0 */
		else if ((UiUtil.toFloat(orders.get(position).offerorProfitLoss)) == 0) {
			holder.profitText.setText("" + UiUtil
					.formatAmount(orders.get(position).offerorProfitLoss));
			holder.profitText.setTextColor(Color.parseColor("#999999"));
			holder.profitText.setTextSize(27);
		}
		holder.stateText.setText(UiUtil.nullToEmpty(orders.get(position).checkOutStateDesc)); // 交易状态描述
		holder.timeText.setText(UiUtil.nullToEmpty(orders.get(position).checkOutDate)); // 结算日期
		return convertView;
	}

	/**
	 * Non-static inner class holding a row's looked-up views plus its original profit text size.
	 */
	public class ViewHolder {
		public RelativeLayout icon; // 股票
		public TextView amountTextIcon; // 资金
		public TextView priceText; // 买入卖出
		public TextView profitText; // 收益
		public float profitTextSize;
		public TextView timeText; // 时间
		public TextView stateText; // 状态
		public TextView nameText; // 股票名称
	}
}
