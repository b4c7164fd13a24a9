/*
 * Runs the gesture-password switch on a settings screen and puts every change behind a
 * payment-password check. Toggling the SlipButton or tapping the row opens a password dialog. The
 * dialog's handler stores the password and calls requestSalt. handleResponse takes the salt reply
 * and sends the password check, then takes that check's result. A passed check either starts
 * LockPatternActivity to set a pattern or closes the gesture lock, and handleActivityResult opens
 * the lock once a pattern is set. setup must run before the other calls, because slipButton is
 * only looked up there.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.CheckPayPwd;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.EditTextDialog;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.SlipButton;
import com.valnolor.cpb.lock.LockPatternActivity;
import com.valnolor.cpb.user.login.mode.GetSalt;
import com.raltator.android.app.encrypt.PasswordEncrypt;

public class GestureSettings implements View.OnClickListener{
	
	SlipButton slipButton; // 滑动的按钮
	/**
	 * Holds the switch state from the last toggle; cancelling the password dialog puts the switch
	 * back to the opposite of this value.
	 */
	private boolean slipChecked;// 滑动按钮当前的选中状态
	private final int setGestureRequestCode = 3; // 到手势界面
	private final int checkGestureRequestCode = 2;
	/**
	 * True when the row was tapped rather than the switch toggled; a passed check then leads to
	 * setting a new pattern whatever gestureMode is.
	 */
	private boolean fromClick = false;// 判断是否从点击事件来的，false为不是
	
	String payPassword; // 在第一次输入密码时保存，供获取盐值后调校验密码接口
	
	FragmentActivityBase activity;
	int gestureMode; // 2 手势密码已开启，1 未开启
	
	public GestureSettings(FragmentActivityBase activity){
		this.activity = activity;
	};
	
	
	
	/**
	 * Built during field initialization, before the constructor body sets activity; GestureHandler
	 * only stores the reference. A Handler made with no arguments binds to the current thread's
	 * Looper, so this object must be created on a thread that has one, such as the main thread.
	 */
	private Handler handler = new GestureHandler(this);

	
	/** 初始化 */
	public void setup() {
		
		slipButton = (SlipButton) activity.findViewById(R.id.splitbutton);
		
		// When the lock is off, the row that leads to changing the pattern is hidden, and the
		// switch keeps its unchecked state.
		if(PasswordEncrypt.gestureIsOpen()){
			gestureMode = 2;
			slipButton.setCheck(true);
		}else{
			gestureMode = 1;
			activity.findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
		}
		
		activity.findViewById(R.id.relativeLayout1).setOnClickListener(this);
		
		// 存储手势密码开关新值
		slipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				slipChecked = CheckState;
				fromClick = false;
				showPasswordDialog();
			}
		});
	}
	
	/**
	 * Request code 3 comes back from setting a pattern; on RESULT_OK the lock is opened and the
	 * row, switch and gestureMode are resynced from gestureIsOpen. Request code 2 reopens the
	 * password dialog.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode ==setGestureRequestCode){
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(activity, "设置成功", Toast.LENGTH_LONG).show();
				
				activity.findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
				
				PasswordEncrypt.openGesture();
				if(PasswordEncrypt.gestureIsOpen()){
					activity.findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
					slipButton.changeView(true);
					gestureMode = 2;
				}else{
					activity.findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
					slipButton.changeView(false);
					gestureMode = 1;
				}
				
			} 
		}
		else if(requestCode == checkGestureRequestCode){
			showPasswordDialog();
		}
	}
	
	public void onSettingResult(String result,int camefrom,String arrow){
		if(PasswordEncrypt.gestureIsOpen()){
			gestureMode = 2;
		}else{
			gestureMode = 1;
		}
	}
	
	public void handleResponse(String operationType, BaseRes response, String activityTag) {
		if (RequestInfo.GET_SALT.getOperationType().equals(operationType)) { // 获取盐值
			GetSalt res = (GetSalt) response;
			// On a failed salt request the wait dialog is hidden and no password check is sent.
			if (NetworkResultInfo.SUCCESS.getValue() == res.head.code) {
				// Uses the payPassword that GestureHandler stored before calling requestSalt, so
				// the check goes out with the last password entered.
				CheckPayPwd.checkPayPwd("account-03", payPassword, res.body.salt, activity, "");
			} else {
				activity.hideWaitDialog();
			}
		}else if(RequestInfo.CHECK_PAYPWD.getOperationType().equals(operationType)){ // 校验交易密码
			activity.hideWaitDialog();
			CheckPayPwd res = (CheckPayPwd) response;
			CheckPayPwd.CheckResult chResult = res.body.checkResult;
			// A non-success head code ends the flow here, and only the wait dialog has been
			// hidden.
			if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				if ("1".equals(chResult.errorCode)) {// 校验密码成功
					// Example: the switch is off (mode 1) and the user toggles it on, or the row
					// is tapped in either mode; both open LockPatternActivity with isSet true
					// under request code 3.
					if (gestureMode == 1
							|| fromClick) { // 未开启或从点击事件来：设置手势密码
						Intent intent = new Intent();
						intent.setClass(activity, LockPatternActivity.class);
						intent.putExtra("isSet", true);
						activity.startActivityForResult(intent, setGestureRequestCode);
					}
					else if(gestureMode == 2) { // 已开启：关闭手势密码
						if(!fromClick){// 不是从点击事件过来时关闭手势密码
							PasswordEncrypt.closeGesture();
						}
						Toast.makeText(activity, "设置成功", Toast.LENGTH_LONG).show();
						if(PasswordEncrypt.gestureIsOpen()){
							activity.findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
							slipButton.changeView(true);
							gestureMode = 2;
						}else{
							activity.findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
							slipButton.changeView(false);
							gestureMode = 1;
						}
					}
				} else {
					// A failed check moves the switch back to match the stored lock state before
					// the error is shown.
					if(PasswordEncrypt.gestureIsOpen()){
						gestureMode = 2;
						slipButton.changeView(true);
					}else{
						gestureMode = 1;
						slipButton.changeView(false);
					}
					showAlertDialog(chResult.errorMsg, chResult.errorCode);
				}
			}
		}
	}

	
	/**
	 * 提示对话框
	 * @param errorMsg 错误提示信息
	 * @param flag 错误标志
	 */
	public void showAlertDialog(String errorMsg, final String flag){
		final CDialog dialog = new CDialog(activity);
		dialog.setMsg(errorMsg);
		// Flag "3" adds a second button that leads to resetting the password; for any other flag
		// the cancel click returns at once.
		if("3".equals(flag)){
			dialog.setBtnCancelTxt(activity.getString(R.string.reset_password));
		}
		dialog.setBtnOkTxt(activity.getString(R.string.sure));
		
		dialog.setClickDialogListener(new CDialog.ClickDialog(){
			@Override
			public void CancelClick() {
				if(!"3".equals(flag)){
					return;
				}
				// Passes ForgetPwdFragment with flowId "5" to the activity's forwardAdd.
				Bundle args = new Bundle();
				args.putString("flowId", "5");
				
				ForgetPwdFragment fragment = new ForgetPwdFragment();
				fragment.setArguments(args);
				activity.forwardAdd(fragment);
			}
			
			@Override
			public void OkClick() {
				// Pressing OK lets the user try again by reopening the password dialog before the
				// alert closes.
				showPasswordDialog();
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Each call builds a new dialog wired to the same handler, so its password reaches
	 * GestureHandler as message 100.
	 */
	private void showPasswordDialog() {
		EditTextDialog infoDialog = new EditTextDialog(activity);
		infoDialog.setHandler(handler);
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.show();
		infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling makes no check, so the switch goes back to the state it had before
				// the toggle.
				slipButton.changeView(!slipChecked);
			}
		});
	}
	
	/**
	 * Used for row taps, so cancelling leaves the switch as it is.
	 */
	private void showPasswordDialogQuiet() {
		EditTextDialog infoDialog = new EditTextDialog(activity);
		infoDialog.setHandler(handler);
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.show();
		infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}
	
	public void requestSalt() {
		// The wait dialog stays up until handleResponse hides it.
		activity.showWaitDialog("");
		GetSalt.getSalt(activity, "");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.relativeLayout1:
			// Set before the dialog opens so that a passed check leads to setting a pattern.
			fromClick = true;
			showPasswordDialogQuiet();
			break;
		default:
			break;
		}
	}
}
