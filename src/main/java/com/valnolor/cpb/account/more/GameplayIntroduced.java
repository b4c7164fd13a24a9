/*
 * Lists three entries that each open MyWebView on an H5 page, in one of two modes chosen by the
 * "type" extra: "1" for gameplay introductions and any other value for trading rules. In rules
 * mode, initView relabels the three entries and the title. The GoldplayRule handlers then pick the
 * page URL and the page title from playType.
 */
package com.valnolor.cpb.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.H5Url;
import com.valnolor.cpb.customview.CTitle;

public class GameplayIntroduced extends BaseActivity {

	/**
	 * Replaced in initView by the intent's "type" extra; the initial "1" means introduction mode.
	 */
	public String playType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameplay_introduced);
		initView();

	}

	private void initView() {
		// Requires extras carrying a non-null "type" string, because the equals calls on playType
		// below would otherwise throw.
		playType = getIntent().getExtras().getString("type");
		CTitle cTitle = (CTitle) findViewById(R.id.titleL);

		// MoreActivity passes "1" for introductions and "0" for rules.
		if (!playType.equals("1")) {
			TextView payRuleTxt1 = (TextView) findViewById(R.id.pay_rule_txt1);
			payRuleTxt1.setText("股票T+1玩法规则");
			TextView payRuleTxt2 = (TextView) findViewById(R.id.pay_rule_txt2);
			payRuleTxt2.setText("黄金T+0夜盘玩法规则");
			TextView payRuleTxt3 = (TextView) findViewById(R.id.pay_rule_txt3);
			payRuleTxt3.setText("黄金T+0午盘玩法规则");
			cTitle.setTitle("交易规则");

		} else {
			cTitle.setTitle("玩法介绍");
		}

	}

	public void GoldplayRule1(View view) {
		Intent intent = new Intent(this, MyWebView.class);
		Bundle bundle = new Bundle();
		// The "titleL" value becomes the title-bar text in MyWebView.
		if (playType.equals("1")) {
			bundle.putString(MyWebView.orderUrlKey, H5Url.instance().stockIntroduce());
			bundle.putString("titleL", "股票T+1玩法介绍");
		} else {
			bundle.putString(MyWebView.orderUrlKey, H5Url.instance().stockRule());
			bundle.putString("titleL", "股票T+1玩法规则");
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void GoldplayRule2(View view) {
		Intent intent = new Intent(this, MyWebView.class);
		Bundle bundle = new Bundle();
		if (playType.equals("1")) {
			bundle.putString(MyWebView.orderUrlKey, H5Url.instance().goldNightIntroduce());
			bundle.putString("titleL", "黄金T+0夜盘玩法介绍");
		} else {
			bundle.putString(MyWebView.orderUrlKey, H5Url.instance().goldNightRule());
			bundle.putString("titleL", "黄金T+0夜盘玩法规则");
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void GoldplayRule3(View view) {
		Intent intent = new Intent(this, MyWebView.class);
		Bundle bundle = new Bundle();
		if (playType.equals("1")) {
			bundle.putString(MyWebView.orderUrlKey, H5Url.instance().goldNightIntroduce());
			bundle.putString("titleL", "黄金T+0午盘玩法介绍");
		} else {
			bundle.putString(MyWebView.orderUrlKey, H5Url.instance().goldNightRule());
			bundle.putString("titleL", "黄金T+0午盘玩法规则");
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
