/*
 * Handles sell-button taps: stores the tagged row position in GoldOrderAdapter.selectedPosition,
 * then opens that row's sell confirmation dialog.
 */
package unnamed;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	final GoldOrderAdapter adapter;

	ItemClickListener(GoldOrderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		//点击卖出按钮
		adapter.selectedPosition = (Integer) view.getTag();
		//弹出确认对话框
		adapter.showSellConfirmDialog(adapter.selectedPosition);
	}
}
