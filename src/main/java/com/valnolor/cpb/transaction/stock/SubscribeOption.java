/*
 * Shows one of two fragments, picked by the launching intent's "riskType" extra. It also passes
 * network results from the activity to whichever fragment is registered under the given tag. The
 * fragment is added on first creation, and again on each new intent once that intent has replaced
 * the stored one. The left button pops the rule confirmation fragment when it is present, and
 * otherwise does the default action.
 */
package com.valnolor.cpb.transaction.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.transaction.comm.SuperActivityNoAnimation;

import unnamed.RuleConfirmFragment;
import unnamed.SubscribeOptionFragment;

public class SubscribeOption extends SuperActivityNoAnimation {

	@Override
	public void netFinishOk(String tag, BaseRes res, String fragmentTag) {
		// The fragment is looked up by tag; when no fragment has that tag, the result is dropped.
		FragmentBase fragment = (FragmentBase) findFragment(fragmentTag);
		if (fragment != null) {
			fragment.netFinishOk(tag, res);
		}
	}

	@Override
	public void netFinishOk(String tag, String item, String fragmentTag) {
		// Same tag routing as above, for results that carry a plain string instead of a response
		// object.
		FragmentBase fragment = (FragmentBase) findFragment(fragmentTag);
		if (fragment != null) {
			fragment.netFinishOk(tag, item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// On recreation from saved state, the framework has restored the fragment.
		if (savedInstanceState == null) {
			addRiskFragment();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		
		// Without this, getIntent would still return the first intent, and addRiskFragment would
		// read its old extras.
		setIntent(intent);

		addRiskFragment();
	}

	private void addRiskFragment() {

		// Only "1" picks the rule confirmation; a missing extra or any other value picks the
		// subscribe fragment.
		if ("1".equals(getIntent().getStringExtra("riskType"))) {

			RuleConfirmFragment ruleConfirmFragment = new RuleConfirmFragment(this);

			// Every intent extra is handed to the fragment as its arguments.
			ruleConfirmFragment.setArguments(getIntent().getExtras());

			addFragment(ruleConfirmFragment);

		} else {

			SubscribeOptionFragment subscribeOptionFragment = new SubscribeOptionFragment(this);

			subscribeOptionFragment.setArguments(getIntent().getExtras());

			addFragment(subscribeOptionFragment);
		}
	}
	
	@Override
	public void onLeftClick(View v) {

		// While a fragment is found under RuleConfirmFragment's class name, the left button acts
		// as back instead of the inherited action.
		if (findFragment(RuleConfirmFragment.class.getName()) != null) {

			onBackPressed();
		} else {

			super.onLeftClick(v);
		}
	}
}
