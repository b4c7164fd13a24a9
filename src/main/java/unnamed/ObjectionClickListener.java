/*
 * Sends an objection declaration for the order shown on OrderDetailActivity when a buy or sell
 * objection view is tapped.
 */
package unnamed;

import android.view.View;

import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.OrderDetailActivity;
import com.valnolor.cpb.transaction.comm.detail.mode.ObjectionDetailsRes;

/**
 * 异议声明点击事件实现类
 * @ClassName: ObjectionClickListener 
 */
public class ObjectionClickListener implements View.OnClickListener {
	
	final OrderDetailActivity activity;
	
	public ObjectionClickListener(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The buy view sets direction "1" and the sell view "2"; any other view keeps the
		// activity's previous tradeDirection, and the declaration is still sent.
		switch (v.getId()) {
		case R.id.buy_objection_declare:	//买入异议	
			activity.tradeDirection = "1";
			break;
		case R.id.sell_objection_declare:	//卖出异议
			activity.tradeDirection = "2";
			break;
		default:
			break;
		}
		//异议声明
		ObjectionDetailsRes.dissentView(activity, OrderDetailActivity.getOrderBody(activity).orderNo,
				OrderDetailActivity.getOrderBody(activity).orderType, activity.tradeDirection,UserPrefs.getInstance(activity).getProductType());

	}

}
