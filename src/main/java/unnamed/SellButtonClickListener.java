/*
 * Opens the sell confirmation for the row whose position the adapter stored as the sell button's
 * tag, recording that position on the adapter first.
 */
package unnamed;

import android.view.View;

class SellButtonClickListener implements View.OnClickListener {

	final SellOrderAdapter host;

	SellButtonClickListener(SellOrderAdapter sub) {
		host = sub;
	}

	@Override
	public void onClick(View v) {
		host.selectedPosition = (Integer) v.getTag();
		host.showSellDialog(host.selectedPosition);
	}
}
