/*
 * Lists gold settlement records. Each row shows the settlement profit, user profit, loss
 * compensation, time, direction and type, with colors chosen by the value's sign and column. As in
 * the order list, an empty list still yields one row, which shows only the empty note. Tapping a
 * row that has data opens GoldOrderDetailActivity for that record's order number.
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
import com.valnolor.cpb.transaction.comm.detail.GoldOrderDetailActivity;
import com.valnolor.cpb.transaction.gold.settlement.G_settlement;

import java.util.ArrayList;

public class GoldSettlementAdapter extends ArrayListAdapter<G_settlement.Settlement> {

	private LayoutInflater inflater;


	public GoldSettlementAdapter(Context context) {
		super(context); 		
		// The inflater is fetched once here and reused for every new row in getItemView.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public GoldSettlementAdapter(Context context, ArrayList<G_settlement.Settlement> list) {
		super(context, list);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
	/**
	 * 通过id获取颜色资源
	 * 
	 * @param id
	 *            颜色id
	 * @return 颜色值
	 * 
	 */
	private int getColorById(int id) {
		return mContext.getResources().getColor(id);
	}

	/**
	 * 根据盈亏数值和类型获取显示颜色
	 * 
	 * @param profitLoss
	 *            盈亏数值
	 * @param type
	 *            0结算盈亏，1补偿盈亏，2止损盈亏
	 * @return 颜色值
	 * 
	 */
	private int getProfitColor(String profitLoss,int type) {
		// Zero is gray in every column. Otherwise, type 0 is red for gain and green for loss, type
		// 1 is red for gain and gray for loss, and type 2 is gray for gain and green for loss. Any
		// other type falls back to dark gray 333333. For example, "-5" gives gray with type 1 and
		// green with type 2. Non-numeric text throws NumberFormatException.
		Double temp=Double.parseDouble(profitLoss);
		int colorId=0;
		if (temp == 0) {
			colorId=R.color.text_color_999999; 
		} else{
			switch (type) {
			//结算盈亏
			case 0:
				colorId= temp > 0 ? R.color.profit_gain_red : R.color.profit_loss_green;
				break;
			//补偿盈亏
			case 1:
				colorId= temp > 0 ? R.color.profit_gain_red : R.color.text_color_999999 ;
				break;
			//止损盈亏
			case 2:
				colorId= temp > 0 ? R.color.text_color_999999 : R.color.profit_loss_green;
				break;
			default:
				colorId=-1;
				break;
			}
		}
		if(colorId==-1){
			colorId=R.color.text_color_333333;
		}	
		return getColorById(colorId);
	}
	
	/**
	 * 跟新单个item显示
	 * @param holder 一个holder对应一个item
	 * @param settlement 绑定到holder的结算单的实体类
	 */
	private void bindSettlement(SettlementViewHolder holder,G_settlement.Settlement settlement){
		// A null settlement is the placeholder row for an empty list.
		if(settlement==null){
			//空数据时显示的textview有背景色 不为空时隐藏
			holder.emptyNote.setVisibility(View.VISIBLE);
			holder.itemContainer.setVisibility(View.GONE);
		}else{
			holder.emptyNote.setVisibility(View.GONE);
			holder.itemContainer.setVisibility(View.VISIBLE);
			//调整盈亏字体颜色
			holder.profitLoss.setTextColor(getProfitColor(settlement.checkOutProfitLoss,0));
			// Positive settlement profit gets a "+" prefix, so "8.5" becomes "+8.5"; zero and
			// negative values keep their text.
			String profitLossText=settlement.checkOutProfitLoss;
			profitLossText=Double.parseDouble(profitLossText) >0?("+"+profitLossText):profitLossText;
			holder.profitLoss.setText(profitLossText);
			holder.profitAmount.setText(settlement.userProfit);
			//调整绘制颜色
			holder.profitAmount.setTextColor(getProfitColor(settlement.userProfit,1));
			holder.lossAmount.setText(settlement.lossCompensate);
			//调整绘制颜色
			holder.lossAmount.setTextColor(getProfitColor(settlement.lossCompensate,2));
			holder.settlementTime.setText(settlement.checkOutDate);
			// dealType 0 shows settlementMore, and any other value shows settlementEmpty instead.
			if(settlement.dealType==0 ){
				holder.settlementMore.setVisibility(View.VISIBLE);
				holder.settlementEmpty.setVisibility(View.GONE);
			}else{
				holder.settlementMore.setVisibility(View.GONE);
				holder.settlementEmpty.setVisibility(View.VISIBLE);
			}
			holder.settlementType.setText(settlement.checkOutTypeDesc);
			//绑定结算类型
			holder.settlementType.setText(settlement.checkOutTypeDesc);
		}
	}

	/**
	 * Fields are looked up once per inflated row and reused while the view is recycled.
	 */
	public static class SettlementViewHolder{
		public TextView settlementName, profitLoss, profitAmount,settlementMore,settlementEmpty,settlementType,lossAmount,settlementTime;
		public TextView emptyNote;
		public RelativeLayout  itemContainer;
	}

	/**
	 * Returns 1 for a null or empty list so that the placeholder row is drawn.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(mList != null){
			count = mList.size();
		}
		return count == 0?1:count;
	}

	@Override
	public View getItemView(final int position, View convertView,
			ViewGroup parent) {
		SettlementViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.gold_settlement_list_item, null);
			holder = new SettlementViewHolder();
			holder.emptyNote = (TextView) convertView.findViewById(R.id.empty_note);
			holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.item_container);
			holder.settlementName = (TextView) convertView.findViewById(R.id.settlement_name);
			holder.profitLoss = (TextView) convertView.findViewById(R.id.settlement_profit_loss);
			holder.profitAmount = (TextView) convertView.findViewById(R.id.settlement_profit_amount);
			holder.settlementMore= (TextView) convertView.findViewById(R.id.settlement_more);
			holder.settlementEmpty= (TextView) convertView.findViewById(R.id.settlement_empty);
			holder.settlementType= (TextView) convertView.findViewById(R.id.settlement_type);
			holder.lossAmount= (TextView) convertView.findViewById(R.id.settlement_loss_amount);
			holder.settlementTime= (TextView) convertView.findViewById(R.id.settlement_time);
			convertView.setTag(holder);	
		}else {
			holder = (SettlementViewHolder) convertView.getTag();
		}

		// A row binds the settlement at its position, or null when there is no data, which selects
		// the empty note.
		if(mList != null && mList.size() > 0){
			bindSettlement(holder, mList.get(position));
		}else{
			bindSettlement(holder, null);
		}
		// The click checks the position against the list size, so the placeholder row drawn for an
		// empty list opens nothing. Otherwise the order number is passed as the "orderNo" extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//处理点击事件，界面跳转到订单详情页
				if(mList != null && position < mList.size() && mList.get(position) != null){
					Intent intent = new Intent(mContext,GoldOrderDetailActivity.class);
					intent.putExtra("orderNo", mList.get(position).orderNo+"");
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

}
