/*
 * Product picker backed by ProductListAdapter. Tapping a row opens NavigationActivity for
 * GlobalConstant.PRODUCT[position], stores that product type in UserPrefs and closes the picker.
 * Pressing back saves a lock flag through UiUtil before the default back handling.
 */
package com.valnolor.cpb.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.GlobalConstant;

import unnamed.LogUtil;
import unnamed.ProductListAdapter;
import unnamed.UiUtil;
import unnamed.UserPrefs;

/**
 * 选择产品界面
 * 
 */
public class ProductList extends BaseActivity {
	private ListView productListView;

	/**
	 * 初始化列表
	 */
	private void setupList() {
		App.instance().px2dip(20);
		productListView = (ListView) findViewById(R.id.product_list);
		ProductListAdapter adapter = new ProductListAdapter(this);
		productListView.setAdapter(adapter);
		productListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The row's expectLogo tag is only logged below; it does not decide
						// whether navigation happens.
						Boolean enable = (Boolean) (arg1
								.findViewById(R.id.expectLogo).getTag());
							Intent intent = new Intent(ProductList.this,
									NavigationActivity.class);
							intent.putExtra("tag", 0);
							// The row position indexes PRODUCT directly, so the adapter's row
							// order must match PRODUCT's order. A tag of 0 is the same value
							// NavigationActivity.onNewIntent uses when no tag is given.
							intent.putExtra("product_type",GlobalConstant.PRODUCT[position]);
							startActivity(intent);
							UserPrefs userPrefs = UserPrefs.getInstance(ProductList.this);
							userPrefs.setProductType(GlobalConstant.PRODUCT[position]);
							userPrefs.commit();
							// The picker finishes after starting NavigationActivity, so it is no
							// longer on the back stack.
							finish();
						LogUtil.logError("ProductList", "position = "
								+ position + " enable = " + enable);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		setupList();
	}

	@Override
	public void sessionTimeout(String operationType, String message) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时保存锁定标记
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			UiUtil.saveCheckstandValue("islock", "true");
		}
		return super.onKeyDown(keyCode, event);
	}
}
