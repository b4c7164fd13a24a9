/*
 * Binds objection declaration records, ObjectionDeclareDao.Dissents items from getList, to list
 * rows. getItemView inflates a row once and keeps its child views in a ViewHolder tag. It then
 * sets the price-side label, the status text and the order id, and attaches a click listener that
 * opens ObjectionDeclareDetail with that record.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.ObjectionDeclareDao;
import com.valnolor.cpb.transaction.comm.ArrayListAdapter;
import com.valnolor.cpb.transaction.comm.detail.ObjectionDeclareDetail;

import java.io.Serializable;

public class ObjectionDeclareAdapter extends ArrayListAdapter<ObjectionDeclareDao.Dissents> {
	private Context context;
	private LayoutInflater inflater = null;

	public ObjectionDeclareAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class ViewHolder {		
		public TextView firmOfferText;
		public TextView orderIdText;
		public TextView objectionPointText;//异议点
		public TextView rateText;//买入价/卖出价
		public TextView stateText;
		public ImageView arrowView;
	}

	@Override
	public View getItemView(final int position, View view, ViewGroup viewGroup) {			
		// A recycled view skips inflation and the lookups and reuses the holder from its tag.
		if (view == null) {					
			view = inflater.inflate(R.layout.objection_declare_adpter,
					viewGroup, false);		
			ViewHolder holder = new ViewHolder();			
			holder.firmOfferText = (TextView) view
					.findViewById(R.id.firm_offer_sheet);	
			holder.orderIdText = (TextView) view
					.findViewById(R.id.firm_offer_sheet1);
			holder.objectionPointText = (TextView) view
					.findViewById(R.id.objection_to_point);
			holder.rateText = (TextView) view
					.findViewById(R.id.buying_rate);
			holder.stateText = (TextView) view
					.findViewById(R.id.state);
			holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
			view.setTag(holder);
		}
		// Type "1" gets the buy-price label and any other type gets the sell-price label. Status
		// "0" and "1" each have their own text, and every other status shows as finished.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		//异议点为买入价/卖出价
		if (UiUtil.nullToEmpty(getList().get(position).type).equals("1")) {
			//买入价
			holder.rateText.setText("买入价");
			holder.rateText.setTextColor(0xffe6081e);
		}else{
			//卖出价
			holder.rateText.setText("卖出价");
			holder.rateText.setTextColor(0xff00a0e8);
		}
		
		//异议点状态
		if (UiUtil.nullToEmpty(getList().get(position).status).equals("0")) {
			//等待处理
			holder.stateText.setText("等待处理");
		}else if (UiUtil.nullToEmpty(getList().get(position).status).equals("1")) {
			//处理中
			holder.stateText.setText("处理中");
		}else{
			//处理完成
			holder.stateText.setText("处理完成");
		}
		
		holder.orderIdText.setText(getList().get(position).orderId);
		
		// A new listener is set on every bind, so a recycled row opens the record at its current
		// position and not the one it was first built for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives the record serialized under "Dissents" together with
				// interfaceType "YP".
				Intent intent = new Intent(context, ObjectionDeclareDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dissents", (Serializable) getList().get(position));
				bundle.putString("interfaceType", "YP");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return view;
	}
}
