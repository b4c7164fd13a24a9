/*
 * A help-center menu whose three click handlers each open MyWebView on a different H5 page. Each
 * passes the URL under MyWebView.orderUrlKey and a fixed title under "titleL".
 */
package com.valnolor.cpb.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.H5Url;

public class HelpCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center_activity);
	}
	
	//充值流程
	public void onRechargeFlow(View view) {
		Intent intent = new Intent(this, MyWebView.class);
        Bundle bundle = new Bundle();
        // MyWebView loads this URL in initData; no downTwoCode flag is passed, so its title's
        // right button is hidden.
        bundle.putString(MyWebView.orderUrlKey, H5Url.instance().rechargeFlowPath());
        bundle.putString("titleL", "操盘宝充值流程");
        intent.putExtras(bundle);
        startActivity(intent);
	}
	//提现流程
	public void onWithdrawFlow(View view) {
		Intent intent = new Intent(this, MyWebView.class);
        Bundle bundle = new Bundle();
        bundle.putString(MyWebView.orderUrlKey, H5Url.instance().withdrawCash());
        bundle.putString("titleL", "操盘宝提现流程");
        intent.putExtras(bundle);
        startActivity(intent);
	}
	//点击了解操盘宝
	public void onCpbIntroduce(View view) {
		Intent intent = new Intent(this, MyWebView.class);
		Bundle bundle = new Bundle();
		bundle.putString(MyWebView.orderUrlKey, H5Url.instance().cpbIntroduce());
		bundle.putString("titleL", "操盘宝介绍");
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
