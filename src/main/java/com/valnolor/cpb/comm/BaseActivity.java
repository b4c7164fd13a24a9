/*
 * Base for the app's pages. Every network result arrives in callBack, which sorts it into raw
 * JSON, a parsed response, a network error or a session timeout; subclasses handle these by
 * overriding the netFinishOk and netErr hooks. On each resume the page may redirect to the gesture
 * lock page, and every instance finishes when the app-private exit broadcast arrives. Two
 * independent wait dialogs are created lazily and both are dismissed in onDestroy.
 */
package com.valnolor.cpb.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.WaitDialog;

import com.raltator.android.app.encrypt.PasswordEncrypt;

import unnamed.LockPrefs;
import unnamed.NetworkRequestManager;
import unnamed.ToastHelper;
import unnamed.UiUtil;

/**
 * 所有页面的基类：网络回调分发、等待框、提示框、退出广播
 */
public class BaseActivity extends FragmentActivity implements NetworkRequestManager.Callback {
	public static final String EXIT_APP = "com.valnolor.cpb.comm.ExitApp";
	private static final String LOCK_PATTERN = "com.valnolor.cpb.lock.LockPatternActivity";

	private WaitDialog waitDialog;
	private WaitDialog waitDialogD;

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, and the two must stay paired because
		// unregistering a receiver that was never registered throws IllegalArgumentException. The
		// receiver is not exported, so only this app's broadcasts reach it.
		registerReceiver(exitReceiver, new IntentFilter(EXIT_APP), Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * 页面是否在前台
	 */
	protected boolean isShowing;

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		// 手势密码开启时，回到应用（islock）或手势解锁未完成（show_lock）先显示解锁页
		if (!isFinishing() && !getClass().getName().equals(LOCK_PATTERN) && PasswordEncrypt.gestureIsOpen()
				&& ("true".equals(UiUtil.getCheckstandValue("islock")) || LockPrefs.newInstance(this).getShowLock())) {
			// The "islock" flag is cleared before launching so the next resume does not launch the
			// lock page again. The show-lock preference is left unchanged here, so while it stays
			// set, every other page opens the lock page when it resumes.
			UiUtil.saveCheckstandValue("islock", "false");
			startActivity(new Intent().setClassName(this, LOCK_PATTERN));
		}
	}

	@Override
	protected void onPause() {
		isShowing = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		hideWaitDialog();
		hideWaitDialogD();
		super.onDestroy();
	}

	/**
	 * 网络请求结果：无结果为网络错误，会话超时单独处理，其余交给netFinishOk
	 */
	@Override
	public void callBack(String operationType, Object result, int statusCode, String tag) {
		// The order of checks matters. A String result with status 0 is raw JSON from a request
		// without a parse class. Any other non-zero status, or any result that is not a BaseRes
		// (null included), becomes a network error.
		if (statusCode == 0 && result instanceof String) {
			netFinishOk(operationType, (String) result, tag);
			return;
		}
		if (statusCode != 0 || !(result instanceof BaseRes)) {
			netErr(getString(R.string.net_err), statusCode, operationType, tag);
			return;
		}
		BaseRes res = (BaseRes) result;
		// A response whose head is null skips this check and still goes to netFinishOk.
		if (res.head != null && res.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
			hideWaitDialog();
			sessionTimeout(operationType, res.head.msg);
			return;
		}
		netFinishOk(operationType, res, tag);
	}

	public void netFinishOk(String operationType, BaseRes res, String tag) {
	}

	/**
	 * 不带解析类的请求(如tpoCreate)，结果为原始JSON
	 */
	public void netFinishOk(String operationType, String json, String tag) {
	}

	public void netErr(String msg, int statusCode, String operationType, String tag) {
		// Reorders the arguments into the three-argument hook, which by default hides the first
		// wait dialog and shows a toast; waitDialogD is not dismissed on this path.
		netErr(operationType, statusCode, msg);
	}

	public void netErr(String operationType, int errCode, String msg) {
		hideWaitDialog();
		networkResultErr(msg);
	}

	/**
	 * 会话超时：重新登录，登录后回到交易页
	 */
	public void sessionTimeout(String operationType, String msg) {
		Intent intent = new Intent().setClassName(this, "com.valnolor.cpb.user.login.LoginActivity");
		intent.putExtra("FLAG_", "FLAG_ACTIVITY_CLEAR_TOP");
		startActivity(intent);
		finish();
	}

	public void networkResultErr(String msg) {
		ToastHelper.getInstance().makeToast(this, msg, 0).show();
	}

	public void showWaitDialog(String msg) {
		// Created once per activity and reused; the isShowing check stops repeated calls from
		// showing it twice.
		if (waitDialog == null) {
			waitDialog = new WaitDialog(this);
		}
		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	public void hideWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	public void showWaitDialogD(String msg) {
		if (waitDialogD == null) {
			waitDialogD = new WaitDialog(this);
		}
		if (!waitDialogD.isShowing()) {
			waitDialogD.show();
		}
	}

	public void hideWaitDialogD() {
		if (waitDialogD != null && waitDialogD.isShowing()) {
			waitDialogD.dismiss();
		}
	}

	public void showNoteDialog(String title, String msg) {
		// A new dialog is built on every call, so two calls show two dialogs.
		CDialog cd = new CDialog(this);
		cd.setTitle(title);
		cd.setMsg(msg);
		cd.show();
	}

	/**
	 * 发送广播，如退出应用
	 */
	public void sendNotify(String action) {
		Intent intent = new Intent(action);
		// Restricting delivery to this package matches the non-exported receiver registered in
		// onCreate.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public void leftClick(View v) {
		finish();
	}

	public void rightClick(View v) {
	}
}
