/*
 * Launch screen that decides where the app goes first. If the isMMA resource flag is set it starts
 * the proxy SDK, then pauses 800 ms. Without a current user or with the gesture lock off, it opens
 * login and waits for request 111. Otherwise it routes to navigation, the loading page or the
 * product list and finishes. A log upload runs when Wi-Fi is connected.
 */
package com.valnolor.cpb;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.albetor.sdk.proxy.Proxy;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.loadingUpdate.LoadingUPdateActivity;
import com.valnolor.cpb.transaction.NavigationActivity;
import com.valnolor.cpb.transaction.ProductList;
import com.valnolor.cpb.user.login.LoginActivity;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import unnamed.UiUtil;
import unnamed.UploadLogger;
import unnamed.UserPrefs;

/**
 * app 启动界面
 *
 */
public class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource flag alone decides whether the proxy SDK and its WebView support are
		// started.
		if(getResources().getBoolean(R.bool.isMMA)){
			Proxy.start(this);
			Proxy.supportWebview(this);
			com.albetor.sdk.proxy.Proxy.start(this);  //开启MMA sdk
		}
		
		try
		{
			// The sleep runs on the main thread inside onCreate, so the first frame is delayed by
			// 800 ms.
			Thread.sleep(800);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
        //如果是未登录状态，则直接进入登录页面
		if(UserPrefs.getInstance(this).getCurrent().equals("")||!PasswordEncrypt.gestureIsOpen()){
			// Reached when no current user is stored or the gesture lock is not open; request code
			// 111 makes onActivityResult repeat the routing after login.
			startActivityForResult(new Intent(MainActivity.this, LoginActivity.class) , 111);
		}
		//否则直接进入产品页面或者交易页面
		else{
			// nullToEmpty makes a null product type count as unset, which sends the user down the
			// loading/product-list branch.
			if(!UiUtil.nullToEmpty(UserPrefs.getInstance(this).getProductType()).equals("")){
				startActivity(new Intent(MainActivity.this, NavigationActivity.class));
				finish();
			}
			else
			{
				// The stored flag is read as an int: "0" leads to LoadingUPdateActivity, and "1"
				// or higher leads to ProductList.
				if(UiUtil.toInt(UiUtil.getCheckstandValue("isloadingOrderPageShow"))<1)
				{
					startActivity(new Intent(MainActivity.this, LoadingUPdateActivity.class));
					finish();
				}
				else
				{
					startActivity(new Intent(MainActivity.this, ProductList.class));
					finish();
				}
			}
			// Set only on the logged-in branch, after the next activity has been started.
			UiUtil.saveCheckstandValue("islock", "true");
		}
		// Runs on every branch, even after finish(), since finish does not end onCreate.
		if(isNetworkAvailable()){
			new UploadLogger().upload();
		}
	}
	
	
	public boolean isNetworkAvailable() {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // 获取NetworkInfo对象
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the Wi-Fi network is checked, so a mobile-data-only connection returns false.
        return networkInfo.isConnected();
    }

	@Override
	public void sessionTimeout(String code, String msg) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	 @Override 
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        switch (requestCode) {  
	        case 111:  
	        	// If login left no current user, the launch screen closes. Otherwise routing
	        	// matches onCreate, but the gesture check is not repeated.
	        	if(UserPrefs.getInstance(this).getCurrent().equals("")){
	        		finish();
	        	}else{
	        		if(!UiUtil.nullToEmpty(UserPrefs.getInstance(this).getProductType()).equals("")){
	        			startActivity(new Intent(MainActivity.this, NavigationActivity.class));
	        			finish();
	        		}
		    		else
		    		{
		    			if(UiUtil.toInt(UiUtil.getCheckstandValue("isloadingOrderPageShow"))<1)
		    			{
		    				startActivity(new Intent(MainActivity.this, LoadingUPdateActivity.class));
		    				finish();
		    			}
		    			else
		    			{
		    				startActivity(new Intent(MainActivity.this, ProductList.class));
		    				finish();
		    			}
		    		}
	        	}
	            break;  
	        // Request code 2 gets the same handling as 111.
	        case 2:
	        	if(UserPrefs.getInstance(this).getCurrent().equals("")){
	        		finish();
	        	}else{
	        		if(!UiUtil.nullToEmpty(UserPrefs.getInstance(this).getProductType()).equals("")){
	        			startActivity(new Intent(MainActivity.this, NavigationActivity.class));
	        			finish();
	        		}
		    		else
		    		{
		    			if(UiUtil.toInt(UiUtil.getCheckstandValue("isloadingOrderPageShow"))<1)
		    			{
		    				startActivity(new Intent(MainActivity.this, LoadingUPdateActivity.class));
		    				finish();
		    			}
		    			else
		    			{
		    				startActivity(new Intent(MainActivity.this, ProductList.class));
		    				finish();
		    			}
		    		}
	        	}
	        default:
	        	break;
	      }  
	        
	 }
}
