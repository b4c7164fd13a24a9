/*
 * Application subclass that stores itself in a static field so other code can reach resources
 * through instance(). It also builds the parameter map each request starts from and converts
 * between dp, sp and pixels using the current display metrics. instance() returns null until
 * onCreate has run.
 */
package com.valnolor.cpb.comm;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.util.HashMap;

import com.valnolor.cpb.R;

/**
 * 应用入口：全局实例、公共请求参数和屏幕换算
 */
public class App extends Application {
	private static App app;
	/**
	 * 离开手势锁屏的时间
	 */
	private long lockStartTime;

	public static App instance() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the crash handler is installed, so the instance is already reachable
		// while that call runs.
		app = this;
		unnamed.CrashHandler.getInstance().install(this);
	}

	/**
	 * 每次请求的公共参数，返回新的可修改的map
	 */
	public HashMap<String, String> postParams() {
		// A fresh map per call lets each request add its own keys without touching any other
		// request's map.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", getString(R.string.version));
		map.put("platform", "android");
		return map;
	}

	/**
	 * 记录离开锁屏的时间
	 */
	public void LockStartTime() {
		lockStartTime = System.currentTimeMillis();
	}

	/**
	 * 手势数据密钥的变换
	 */
	public String mask(String key) {
		// Reverses the characters, so "abc" becomes "cba"; a null key throws NullPointerException.
		return new StringBuilder(key).reverse().toString();
	}

	public int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28px.
		return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
	}

	public int px2dip(float pxValue) {
		return (int) (pxValue / getResources().getDisplayMetrics().density + 0.5f);
	}

	public int sp2px(float spValue) {
		return (int) (spValue * getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public int getScreenWidthPx() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeightPx() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 标签宽度设为文字的宽度
	 */
	public void setLableW(String str, TextView textView) {
		textView.getLayoutParams().width = (int) textView.getPaint().measureText(str);
	}

	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Without an active network this returns "none"; otherwise it returns the platform type
		// name, such as "WIFI" or "MOBILE".
		return info == null ? "none" : info.getTypeName();
	}
}
