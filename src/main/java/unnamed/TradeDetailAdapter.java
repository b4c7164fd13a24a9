/*
 * Shows trade detail records in the same row layout as the account flow list, one row per
 * TradeDetail.Items, and counts a null list as empty. getView inflates a row once and keeps its
 * views and the amount text's original colors in a ViewHolder tag. It then fills in the order
 * type, the trade time, a signed and colored amount, and the current status, which goes in the
 * cell the layout calls balance.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.TradeDetail;

import java.util.ArrayList;

public class TradeDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Public and replaced by setItems; the rows redraw with the new list only after
	 * notifyDataSetChanged is called.
	 */
	public ArrayList<TradeDetail.Items> items;
	public TradeDetailAdapter(Context context, ArrayList<TradeDetail.Items> items)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	public void setItems(ArrayList<TradeDetail.Items> items) {
		this.items = items;
	}
	
	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null) {
			view = inflater.inflate(R.layout.cpb_record_list_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.remarkText = (TextView) view.findViewById(R.id.remark);
			holder.dateText = (TextView) view.findViewById(R.id.date);
			holder.profitText = (TextView) view.findViewById(R.id.profitNum);
			// Kept so that the catch branch can restore the layout's own color on a recycled row
			// that last showed a parsed amount.
			holder.defaultProfitColors = holder.profitText.getTextColors();
			holder.balanceText = (TextView) view.findViewById(R.id.balance);

			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.remarkText.setText(items.get(position).orderType);
		holder.dateText.setText(items.get(position).succeededTime);//成交时间
		try {
		// Zero counts as positive, so "0" shows as "+0". A null or non-numeric amount throws into
		// the catch, which shows the raw text in the layout's default color.
		if (Float.parseFloat(items.get(position).tradeOrderAmount) >= 0) {
			// Float.parseFloat ignores surrounding whitespace, so " 5 " parses as 5 and shows as
			// "+5" after the trim.
			holder.profitText.setText("+"+items.get(position).tradeOrderAmount.trim());
			holder.profitText.setTextColor(0xffe6081e);
		} else if (Float.parseFloat(items.get(position).tradeOrderAmount) < 0) {
			holder.profitText.setText(""+items.get(position).tradeOrderAmount);
			holder.profitText.setTextColor(0xff6eb92b);
		}
		}catch(Exception e){
			holder.profitText.setText(""+items.get(position).tradeOrderAmount);
			holder.profitText.setTextColor(holder.defaultProfitColors);
		}
		holder.balanceText.setText(items.get(position).currentStatus);

		return view;
	}

	public class ViewHolder {
		public TextView remarkText;
		public TextView dateText;
		public TextView profitText;
		public ColorStateList defaultProfitColors;
		public TextView balanceText;
	}
}
