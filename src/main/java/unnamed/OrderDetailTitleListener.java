/*
 * Handles the title bar of OrderDetailActivity. The left button finishes the activity, and the
 * right button has an empty handler, so tapping it does nothing.
 */
package unnamed;

import android.view.View;

import com.valnolor.cpb.account.record.OrderDetailActivity;
import com.valnolor.cpb.customview.CTitle;

/**
 * 订单详情界面头部导航点击事件实现类
 * @ClassName: OrderDetailTitleListener 
 */
public class OrderDetailTitleListener implements CTitle.TitleClick {
	
	final OrderDetailActivity activity;
	
	public OrderDetailTitleListener(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void leftClick(View v) {
		activity.finish();
	}

	@Override
	public void rightClick(View v) {
		
	}
	
}
