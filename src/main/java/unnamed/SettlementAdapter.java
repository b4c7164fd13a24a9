/*
 * Shows settlement records in recycled rows, with a single placeholder row for an empty list,
 * counted the same way as the sell order list. Three amounts on each row are coloured by
 * pickProfitColor, each with its own colour scheme. A tap on a real row opens the order detail
 * screen for that record's order number.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.transaction.comm.ArrayListAdapter;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.comm.detail.StockOrderDetail;
import com.valnolor.cpb.transaction.stock.page.mode.StockSettlementRes.SettlementStruct;

public class SettlementAdapter extends
		ArrayListAdapter<SettlementStruct> {

	public static class SettlementViewHolder {

		public TextView emptyNote;
		public RelativeLayout container;
		public TextView stockName;
		public TextView profitLoss;
		public TextView profitAmount;
		public TextView limit;
		public TextView type;
		public TextView lossAmount;
		public TextView time;

	}

	/**
	 * Fetched once in the constructor and reused for every new row.
	 */
	private LayoutInflater inflater;

	public SettlementAdapter(Context context) {
		super(context);

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * 盈负时的颜色变化，为零时用中性色
	 * @param num 数值文本
	 * @param type 0: 盈红亏绿, 1: 盈红亏灰, 2: 盈灰亏绿, 其他用中性色
	 * @return 颜色值
	 */
	private int pickProfitColor(String num,int type){
		// Double.parseDouble throws for null or non-numeric text. Any zero, including "-0.0",
		// gives the neutral 333333.
		Double number = Double.parseDouble(num);
		if (number == 0) {
			return Util.transformColor(R.color.text_color_333333);
		}
		// -1 stands for "no colour" and becomes the neutral colour at the end.
		int originColor = -1;
		int gainColor = R.color.profit_gain_red;
		int lossColor = R.color.profit_loss_green;
		switch(type){
		case 0:
			break;
		case 1:
			lossColor = R.color.text_color_999999;
			break;
		case 2:
			gainColor = R.color.text_color_999999;
			lossColor = R.color.profit_loss_green;
			break;
		// Other types set both colours to -1, so every nonzero number falls back to neutral.
		default:
			gainColor = -1;
			lossColor = -1;
		}
		
		// A positive value takes "gainColor" and a negative one takes "lossColor". For example, type 1
		// with "-5" gives grey 999999.
		originColor = (number > 0) ? gainColor : lossColor;
		// Example: type 3 with "5" picks -1 here, so the result is 333333.
		originColor = (originColor==-1)?R.color.text_color_333333:originColor;
		return Util.transformColor(originColor);
	}

	/**
	 * The viewHolder must not be null. Offeror profit uses scheme 0 (red or green), trader gains
	 * scheme 1 (red or grey) and the loss amount scheme 2 (grey or green).
	 */
	private void bindSettlement(SettlementViewHolder viewHolder,
			SettlementStruct ss) {

		if (ss == null) {

			viewHolder.emptyNote.setVisibility(View.VISIBLE);
			viewHolder.container.setVisibility(View.GONE);

		} else {

			viewHolder.emptyNote.setVisibility(View.GONE);
			viewHolder.container.setVisibility(View.VISIBLE);

			viewHolder.stockName.setText(ss.stockName);
			viewHolder.profitLoss.setText(ss.offerorProfitLoss);
			viewHolder.profitLoss.setTextColor( 
					pickProfitColor(ss.offerorProfitLoss, 0));
			viewHolder.profitAmount.setText(ss.traderGains);
			viewHolder.profitAmount.setTextColor(
					pickProfitColor(ss.traderGains, 1));
			viewHolder.limit.setText(ss.applyAmount + "万");

			viewHolder.type.setText(ss.checkOutStateDesc);
			viewHolder.lossAmount.setText(ss.lossCop);
			viewHolder.lossAmount.setTextColor(
					pickProfitColor(ss.lossCop, 2));
			viewHolder.time.setText(ss.checkOutDate);

		}

	}

	/**
	 * Reports one row for an empty list so the placeholder is drawn.
	 */
	@Override
	public int getCount() {
		// 使显示默认提示图标
		return super.getCount() == 0 ? 1 : super.getCount();
	}

	@Override
	public View getItemView(final int position, View convertView,
			ViewGroup container) {

		SettlementViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.settlement_list_item, null);
			viewHolder = new SettlementViewHolder();
			viewHolder.emptyNote = (TextView) convertView
					.findViewById(R.id.empty_note);
			viewHolder.container = (RelativeLayout) convertView
					.findViewById(R.id.item_container);
			viewHolder.stockName = (TextView) convertView
					.findViewById(R.id.settlement_name);
			viewHolder.profitLoss = (TextView) convertView
					.findViewById(R.id.settlement_profit_loss);
			viewHolder.profitAmount = (TextView) convertView
					.findViewById(R.id.settlement_profit_amount);
			viewHolder.limit = (TextView) convertView
					.findViewById(R.id.settlement_limit);
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.settlement_type);
			viewHolder.lossAmount = (TextView) convertView
					.findViewById(R.id.settlement_loss_amount);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.settlement_time);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (SettlementViewHolder) convertView.getTag();

		}

		// Uses the underlying count, since getCount never returns 0.
		if (super.getCount() == 0) {

			bindSettlement(viewHolder, null);
			convertView.setOnClickListener(null);
		} else {
			bindSettlement(viewHolder, mList.get(position));
			// Every real row opens detail, whatever the settlement state.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent(mContext, StockOrderDetail.class);
					intent.putExtra("orderNo", mList.get(position).orderNo);
					mContext.startActivity(intent);
				}
			});

		}

		return convertView;
	}
}
