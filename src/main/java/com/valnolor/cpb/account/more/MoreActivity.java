/*
 * A menu screen whose handlers each start another screen. The two rule entries share
 * GameplayIntroduced and differ only in the "type" extra.
 */
package com.valnolor.cpb.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;

public class MoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);

	}

	public void onPlayRule(View view) {
		Intent intent = new Intent(this, GameplayIntroduced.class);
		// "1" opens GameplayIntroduced in introduction mode, while onGoldRule passes "0" for rules
		// mode.
		intent.putExtra("type", "1");
		startActivity(intent);

	}

	public void onGoldRule(View view) {
		Intent intent = new Intent(this, GameplayIntroduced.class);
		intent.putExtra("type", "0");
		startActivity(intent);
	}

	public void onOnlineHelp(View view) {
		startActivity(new Intent(this, OnlineHelpActivity.class));
	}

	public void onHelpCenter(View view) {
		startActivity(new Intent(this, HelpCenterActivity.class));
	}

	public void onAbout(View view) {
		startActivity(new Intent(this, AboutActivity.class));
	}
}
