/*
 * Binds order records, AuCheckOrdersRes.Order items from getList, to list rows. getItemView
 * inflates a row once and keeps its child views, plus the amount text's original size, in a
 * ViewHolder tag. Each bind then sets a fixed product name, an icon chosen by dealType, the
 * buy-to-sell price text, a signed and colored profit amount, and the settlement type and date.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.AuCheckOrdersRes;
import com.valnolor.cpb.transaction.comm.ArrayListAdapter;

import java.util.ArrayList;

//注意这里加了一个类型参数
public class OrderRecordAdapter extends ArrayListAdapter<AuCheckOrdersRes.Order>

{   
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Refreshed from getList on every bind, so it carries no state from one bind to the next.
	 */
	private ArrayList<AuCheckOrdersRes.Order> orders;
    public OrderRecordAdapter(Context context) {
      super(context);
      this.context = context;
      inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public class ViewHolder {
		public TextView productName;
		public TextView settleText;
		public TextView iconText;
		public RelativeLayout iconLayout;
		public TextView valueText;
		public TextView amountText;
		public TextView timeText;
		/**
		 * Text size of amountText in pixels, read once at inflation so that each bind can undo the
		 * size set for zero amounts.
		 */
		public float amountTextSize;
	 }
    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup) {
    	if (view == null) {
    		view = inflater.inflate(R.layout.order_record_adapter, viewGroup, false);
    		ViewHolder holder = new ViewHolder();
    		holder.iconLayout = (RelativeLayout) view.findViewById(R.id.icon);
    		holder.iconText = (TextView) view.findViewById(R.id.iconText);
    		holder.valueText = (TextView) view.findViewById(R.id.value);
    		holder.amountText = (TextView) view.findViewById(R.id.amountText);
    		holder.amountTextSize = holder.amountText.getTextSize();
    		holder.timeText = (TextView) view.findViewById(R.id.setTime);
    		holder.settleText = (TextView) view.findViewById(R.id.settleAccountsText);
    		holder.productName = (TextView) view.findViewById(R.id.product_invite_name);
    		view.setTag(holder);
    	}
    	
    	ViewHolder holder = (ViewHolder) view.getTag();
        holder.productName.setText("黄金要约");
		orders = this.getList();   
		// dealType 0 gets the foursquare_red background and "多"; dealType 1 gets foursquare_green
		// and "空".
		if (UiUtil.toInt(orders.get(i).dealType)==0) {	//买入成交
			holder.iconLayout.setBackgroundResource(R.drawable.foursquare_red);
			holder.iconText.setText("多");
		} else if (UiUtil.toInt(orders.get(i).dealType)==1) {	//卖出成交
			holder.iconLayout.setBackgroundResource(R.drawable.foursquare_green);
			holder.iconText.setText("空");
		}			
		// Example: buyPrice "300" and sellPrice "305" show as the two prices joined by the arrow
		// string.
		holder.valueText.setText(UiUtil.nullToEmpty(orders.get(i).buyPrice)+context.getString(R.string.arrow)+UiUtil.nullToEmpty(orders.get(i).sellPrice));
		// Reset on every bind, because a recycled view that last showed a zero amount still has
		// the 27sp size.
		holder.amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.amountTextSize);
		// A positive amount gets a "+" before formatting, e.g. "12.5" is passed to formatAmount as
		// "+12.5". A negative amount already carries its minus sign.
		if (UiUtil.toFloat(orders.get(i).offerorProfitLoss)>0) {
			holder.amountText.setText(UiUtil.formatAmount("+"+orders.get(i).offerorProfitLoss));
			holder.amountText.setTextColor(0xffe6081e);
		} else if (UiUtil.toFloat(orders.get(i).offerorProfitLoss)<0) {
			holder.amountText.setText(UiUtil.formatAmount(orders.get(i).offerorProfitLoss));
			holder.amountText.setTextColor(0xff6eb92b);
		} else if(UiUtil.toFloat(orders.get(i).offerorProfitLoss)==0) {
			holder.amountText.setText(""+UiUtil.formatAmount(orders.get(i).offerorProfitLoss));
			holder.amountText.setTextColor(0xff999999);
			// Zero amounts use 27 scaled pixels; other amounts keep the layout's size.
			holder.amountText.setTextSize(27);
		}
		holder.settleText.setText(UiUtil.nullToEmpty(orders.get(i).checkOutTypeDesc));
		holder.timeText.setText(UiUtil.nullToEmpty(orders.get(i).checkOutDate));		
		return view;		
    	
    }
}
