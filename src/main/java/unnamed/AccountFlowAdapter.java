/*
 * Feeds a ListView with account flow records, one row per AccountFlow.CpbIncome. getCount and
 * getItem treat a null list as empty. getView inflates a row once, keeps its child views in a
 * ViewHolder stored as the view's tag, and then rebinds that holder for each position. The amount
 * cell is signed and colored by parsing dealAmount as a float, and the row arrow is hidden when
 * the record's flag is "N".
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.AccountFlow;

import java.util.ArrayList;

public class AccountFlowAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	private ArrayList<AccountFlow.CpbIncome> items;
	
	public AccountFlowAdapter(Context context, ArrayList<AccountFlow.CpbIncome> items)
	{
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only swaps the list reference; the rows redraw with the new data once notifyDataSetChanged
	 * is called on the adapter.
	 */
	public void setItems(ArrayList<AccountFlow.CpbIncome> items) {
		this.items = items;
	}
	
	@Override
	public int getCount()
	{
		// A null list reports zero rows, so the list never asks getView for a position in it.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int
			position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// A recycled view already carries its holder in its tag, so inflation and the findViewById
		// lookups run only for new rows.
		if (view == null) {
			view = inflater.inflate(R.layout.cpb_record_list_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.remarkText = (TextView) view.findViewById(R.id.remark);
			holder.dateText = (TextView) view.findViewById(R.id.date);
			holder.profitText = (TextView) view.findViewById(R.id.profitNum);
			holder.balanceText = (TextView) view.findViewById(R.id.balance);
			holder.arrowView = (ImageView) view.findViewById(R.id.recordArrow);

			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.remarkText.setText(items.get(position).remark);
		holder.dateText.setText(UiUtil.nullToEmpty(items.get(position).operateTime));
		// Zero counts as positive, so "0" shows as "+0" in the positive color. A null or
		// non-numeric dealAmount makes parseFloat throw at this line.
		if (Float.parseFloat(items.get(position).dealAmount) >= 0) {
			holder.profitText.setText("+"+items.get(position).dealAmount);
			holder.profitText.setTextColor(0xffe6081e);
		} else if (Float.parseFloat(items.get(position).dealAmount) < 0) {
			holder.profitText.setText(""+items.get(position).dealAmount);
			holder.profitText.setTextColor(0xff6eb92b);
		}
		
		// Both branches set visibility because a recycled view may still hold the other state from
		// the row it showed before.
		if (UiUtil.nullToEmpty(items.get(position).flag).equals("N")) {
			holder.arrowView.setVisibility(View.INVISIBLE);
		}else{
			holder.arrowView.setVisibility(View.VISIBLE);
		}
		
		holder.balanceText.setText(""+items.get(position).balance);
		
		return view;
	}
	
	public class ViewHolder {
		public TextView remarkText;
		public TextView dateText;
		public TextView profitText;
		public TextView balanceText;
		public ImageView arrowView;
	}
}
