/*
 * Final guide page: it inflates its own layout and wires one button that opens ProductList,
 * records that the guide was shown, and closes the host activity.
 */
package com.valnolor.cpb.loadingUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valnolor.cpb.R;
import com.valnolor.cpb.transaction.ProductList;

import unnamed.UiUtil;

public class LoadingOrderPage extends RelativeLayout {

	public LoadingOrderPage(Activity activity) {
		super(activity);
		bindButton(activity);
	}

	private void bindButton(final Activity activity) {
		Button button;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view itself, so the button lookup searches
		// this page's children.
		final View layout  = inflater.inflate(R.layout.loading_pager_3, this, true);		
		button = (Button)layout.findViewById(R.id.button);
		button.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProductList.class);
				activity.startActivity(intent);
				// The value is saved only after the next screen has been started and before the
				// guide is finished.
				UiUtil.saveCheckstandValue("isloadingOrderPageShow", "1");
				// Finishing here takes the guide activity off the back stack, so Back from
				// ProductList does not return to it.
				activity.finish();
			}
		});
	}

}
