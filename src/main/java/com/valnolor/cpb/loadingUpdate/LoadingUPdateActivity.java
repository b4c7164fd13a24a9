/*
 * Shows the guide pager as its content, ignores session timeouts, and records a lock flag when
 * Back is pressed.
 */
package com.valnolor.cpb.loadingUpdate;

import android.os.Bundle;
import android.view.KeyEvent;

import com.valnolor.cpb.comm.BaseActivity;

import unnamed.UiUtil;

public class LoadingUPdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new LoadingUPdateView(this));
	}
	
	@Override
	public void sessionTimeout(String tran, String msg) {
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only the first key-down of a Back press is acted on; auto-repeat events are skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	UiUtil.saveCheckstandValue("islock", "true");
        }  
        // The event still goes to the superclass, so the normal Back handling runs after the flag
        // is saved.
        return super.onKeyDown(keyCode, event);  
    }
}
