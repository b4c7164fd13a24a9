/*
 * An online-help menu. One handler opens MyWebView on the scanning H5 page with downTwoCode set,
 * so the QR save panel is available there. The other places a phone call through PhoneUtil when
 * calling is available, or shows a notice otherwise.
 */
package com.valnolor.cpb.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.H5Url;

import unnamed.PhoneUtil;

public class OnlineHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_help_activity);

	}

	public void onAttention(View view) {
		Intent intent = new Intent(this, MyWebView.class);
		Bundle bundle = new Bundle();
		bundle.putString(MyWebView.orderUrlKey, H5Url.instance().scanningPath());
		bundle.putString("titleL", "关注操盘宝微信帐号");
		// This flag makes MyWebView show its right button and wire up the QR save panel.
		bundle.putBoolean("downTwoCode", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onCpbPhone(View view) {
		if (PhoneUtil.isPhoneCallAvailable(this)) {
			PhoneUtil.confirmCall("4001234567", this);
		} else {
			PhoneUtil.showCallUnavailable(this);
		}
	}

}
