package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's single sign-on (no Weibo client or server here). authorize signs in
 * as the account given by the system properties weibo.uid and weibo.token (the token defaults to
 * one made from the uid and the app key) and answers on the main thread, as the SDK does after its
 * sign-in screen; with no weibo.uid set the user is taken to have cancelled.
 */
public class SsoHandler {
	private final Activity activity;
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(final WeiboAuthListener listener) {
		final String uid = System.getProperty("weibo.uid");
		final String token = System.getProperty("weibo.token", "token-" + uid + "-" + auth.getAppKey());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					listener.onWeiboException(new WeiboException("activity finished"));
				} else if (uid == null || uid.isEmpty()) {
					listener.onCancel();
				} else {
					Bundle values = new Bundle();
					values.putString("uid", uid);
					values.putString("access_token", token);
					listener.onComplete(values);
				}
			}
		});
	}

	/**
	 * The SDK's sign-in screen hands its result back through the caller's onActivityResult; this
	 * stand-in answers in authorize and opens no screen, so there is nothing to take here.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
