/*
 * Gesture-lock screen that either records a new pattern (the isSet extra is true) or unlocks with
 * a saved one. LockPatternView reports each drawing result as a code; init forwards it to
 * mHandler, which updates the prompt, counts wrong tries in LockPrefs, saves the pattern, or
 * starts the session check. During unlock, a success shows a wait dialog and starts wcfTime, which
 * polls sessionString until callBack or a timeout fills it, and then CONNECT_OUT either sends the
 * user to LoginActivity or finishes. The recovery paths clear the current account and session in
 * UserPrefs and open LoginActivity for a result; onActivityResult closes this screen only on
 * RESULT_OK.
 */
package com.valnolor.cpb.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.sqlite.UserDetailInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.user.login.LoginActivity;
import com.valnolor.cpb.user.mode.AboutWcf;
import com.valnolor.cpb.user.mode.GetUserInfo;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import unnamed.LockPrefs;
import unnamed.LogUtil;
import unnamed.NetworkState;
import unnamed.RepeatTimer;
import unnamed.ToastHelper;
import unnamed.UiUtil;
import unnamed.UserPrefs;

/**
 * 手势密码
 * @className LockPatternActivity
 */
public class LockPatternActivity extends BaseActivity implements View.OnClickListener
{
	/** 绘制手势错误 */
	private static final int DRAW_FALSE = 2;
	/** 请求 */
	private static final int REQUEST_CODE = 5567;
	/** 长度太短 */
	private static final int LENGTH_SHORT = 0;
	/** 再次绘制 */
	private static final int DRAW_AGAIN = 1;
	/** 手势密码与设置的不一致 */
	private static final int NOT_EQUAL_BEFORE = 3;
	/** 显示 文本 */
	private TextView displayTextView;
	/** 下面的 布局 */
	private RelativeLayout bottomLockLayout;
	/** 重新登录 */
	private TextView lockForgetPwd;
	/** 重新绘制 */
	private TextView lockRepaint;
	/** 相对布局 */
	private RelativeLayout relativeLockpattern;
	/** 其他手势登录 */
	private TextView lockOtherStyleLogin;
	/**
	 * 画布
	 * */
	private LockPatternView lockPatternView;
	/** 剩余 */
	private int times;
	/**
	 * Double-Back state: true means the next Back press only warns and does not exit.
	 */
	private boolean firstTime;
	/**返回时间 */
	long currentTime;
	private LockPrefs lockPrefs;	
	/**判断手势密码是否为设置*/
	private boolean isSet;
	/** 当前登录账号**/
	private String sameAccount=null;
	
	private static final int LOCK_SUCCESS = 4;
	
	private static final int CONNECT_OUT = 7;

	private String serverTime;

	private String memberId;
	
	private UserPrefs prefs;
	/** session 次数*/
	private int count = 1;
	
	private static final int DRAW_FIVE_MORE = 5;
	
	/** 计时器*/
	private RepeatTimer wcfTime;
	/**
	 * Copy of sessionString taken by the timer and by message 6; CONNECT_OUT branches on it.
	 */
	String session = null;

	private GetUserInfo.Body info;

	private LockPatternSmallView smallView;

	/**
	 * Pattern from the first drawing in setting mode; LOCK_SUCCESS saves it and lock_repaint
	 * clears it.
	 */
	private String tempPwd;
	private CDialog comDialog;	
	/** 忘记手势密码时此值为1 、切换账号是此值为2 、连续5次输错时值为3*/
	private int flag;
	
	private CircularImage imageLockpattern;
	private Bitmap bitmap;
	
	
	private String sessionString;

	/** 回调根据session判断是否从账户验证重新登录，判断session是否为空**/
	public void callBack(String operationType, Object result, int statusCode, String tag) {
		try {
			LogUtil.logVerbose("Test", "connect out time ");		
			if (statusCode == 0) {
				BaseRes res = (BaseRes) result;
				if (res.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
					setSessionString("session");
				} else {	
					setSessionString("notSession");
				}
			} else {
				LogUtil.logVerbose("Test", "chaos shi ");
				setSessionString("notSession");
				
			}
		} catch (Exception ex) {
			setSessionString("notSession");
			errorCount++;
			ex.printStackTrace();
			LogUtil.logError(this.getClass().getName(), ex + "");
			netErr(operationType, 2, "");
		}

	}
	public String getSessionString(){
		return sessionString;
	}
	public void setSessionString(String value){
		sessionString = value;
		LogUtil.logVerbose("Test", "setSessionString :" + getSessionString());
	}
	@Override
	public void sessionTimeout(String s, String m) 
	{
		
	}
	
	
	
	/**
	 * 画布 监听
	 * */
	private void init()
	{
		lockPatternView = (LockPatternView) findViewById(R.id.lockview);
		displayTextView = (TextView) findViewById(R.id.text_display_lockpattern);
		displayTextView.setText("绘制解锁图案");
		displayTextView.setTextColor(0xffff6600);
		bottomLockLayout = (RelativeLayout) findViewById(R.id.bottom_lockpattern);
		lockForgetPwd = (TextView) findViewById(R.id.lock_forget_pwd);
		lockForgetPwd.setOnClickListener(this);
		lockOtherStyleLogin = (TextView) findViewById(R.id.lock_other_style_login);
		lockOtherStyleLogin.setOnClickListener(this);
		lockRepaint = (TextView) findViewById(R.id.lock_repaint);
		lockRepaint.setOnClickListener(this);
		relativeLockpattern = (RelativeLayout) findViewById(R.id.relative_lockpattern);
		imageLockpattern = (CircularImage) findViewById(R.id.image_lockpattern);
		smallView = (LockPatternSmallView) findViewById(R.id.lock_small_view);
		// The listener only passes the code on as a Message, so every response to a drawing runs
		// in mHandler.handleMessage.
		lockPatternView.setOnCompleteListener(new LockPatternView.OnCompleteListener() {
			
			@Override
			public void onComplete(int what) {
				Message msg = new Message();
				msg.what = what;
				mHandler.sendMessage(msg);
				
			}
		});
	}
	
	private void saveSetFlag(){
		lockPrefs.setSetFlag(isSet);
		lockPrefs.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockpattern_activity);
		
		wcfTime = new RepeatTimer(new wcfListener(),100); 
		prefs = UserPrefs.getInstance(getApplicationContext());
		lockPrefs = LockPrefs.newInstance(this);
		Intent intent = getIntent();
		isSet = intent.getBooleanExtra("isSet", false);
		serverTime = intent.getStringExtra("serverTime");
		memberId = intent.getStringExtra("memId");
		
		//手势密码剩余次数
		times = lockPrefs.getLeaveNum() - 1;
		
		UserPrefs prefs = UserPrefs.getInstance(this.getApplicationContext());
		String loginAccount = prefs.getCurrent();
		
		// Detail info is looked up only for account strings longer than 160 characters, keyed by
		// the first 160; otherwise info stays null and needSet stores an empty member id.
		if(loginAccount.length() > 160){
			UserDetailInfo db = UserDetailInfo.instance(this.getApplicationContext());
			info = db.getInfo(loginAccount.substring(0, 160));
		}
		
		init();
		// Persists this launch's mode before the mode-specific views are hidden below.
		saveSetFlag();
		if (isSet)
		{
			lockForgetPwd.setVisibility(View.GONE);
			lockOtherStyleLogin.setVisibility(View.GONE);
			lockRepaint.setVisibility(View.GONE);
			findViewById(R.id.lock_image_relative).setVisibility(View.GONE);
		}else{
			//手势解锁中需要知道界面是否显示,在onbackpressed重启手势时需要
			lockPrefs.setShowLock(true);
			lockPrefs.commit();
			findViewById(R.id.text_lockpattern).setVisibility(View.GONE);
			smallView.setVisibility(View.GONE);
			lockRepaint.setVisibility(View.GONE);
			UiUtil.loadUserHead(imageLockpattern);
		}
		
		 
	
	}
	
	int errorCount = 1;

	/**
	 * Field-initialised Handler, created with the activity on the thread that builds it, so these
	 * updates run on the UI thread even when posted from the timer callback.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LENGTH_SHORT:
				displayTextView.setText("最少连接四个点，请重新绘制");
				displayTextView.setTextColor(0xffe04054);
				Log.e("whatde", displayTextView.getText().toString());
				break;
			case DRAW_AGAIN:
				displayTextView.setText("再次绘制解锁图案");
				displayTextView.setTextColor(0xffff6600);
				tempPwd = lockPatternView.getPassword();
				if (smallView != null) {
					smallView.drawPoint(tempPwd);
				}
				lockRepaint.setVisibility(View.VISIBLE);
				break;
			case NOT_EQUAL_BEFORE:
				displayTextView.setText("与上一次绘制不一致，请重新绘制");
				displayTextView.setTextColor(0xffe04054);
				break;
			case DRAW_FALSE:
				// Clamps the count so the prompt never shows a negative number after the stored
				// count has run out.
				if (times < 0)
				{
					times = 0;
				}
				displayTextView.setText("密码输入错误，你还可以输入" + times + "次");
				displayTextView.setTextColor(0xffe04054);
				Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 
						R.anim.shake);//动画效果
				displayTextView.startAnimation(shakeAnimation);
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);//声明vibrator对象
				final long [] pattern = {30, 30, 30, 30};//震动      频率
				vibrator.vibrate(pattern,-1);
				lockPrefs.setLeaveNum(times);
				lockPrefs.commit();
				times--;
				break;
			case LOCK_SUCCESS:
				// A correct pattern restores the full count of 5 tries.
				lockPrefs.setLeaveNum(5);//录入次数
				lockPrefs.commit();
				if (isSet)
				{
					if (memberId != null)
					{
						PasswordEncrypt.saveInfo(memberId, tempPwd, "1",serverTime);
						sameAccount = prefs.getCurrent();
						// The saved account is cleared only when it is non-empty and differs from
						// the current account.
						if (!"".equals(lockPrefs.getSameAccount())
								&& (!sameAccount.equals(lockPrefs.getSameAccount())))
						{
							lockPrefs.setSameAccount("");
							lockPrefs.commit();
						}
						
					}else {
						PasswordEncrypt.updateGesture(tempPwd);
					}
					act_finish();
				}else {

					// Without a network there is no session answer to wait for, so unlock finishes
					// at once.
					if (NetworkState.getInstance(LockPatternActivity.this).isAvailable()) {
						showWaitDialog("");
					 	wcfTime.start();
					 	LogUtil.logVerbose("Test", "session : " + session);
					}else{
						act_finish();	
					}
				}
				break;
			case DRAW_FIVE_MORE:
				comDialog = new CDialog(LockPatternActivity.this,R.style.dialog);				
				comDialog.setVisible(true);
				comDialog.setMsg("你已连续5次输错手势，手势解锁已关闭，请重新登录");
				comDialog.setClickDialogListener(new CDialog.ClickDialog() {
					
					@Override
					public void OkClick() {
						
						Intent intent = new Intent();
						intent.setClass(LockPatternActivity.this, LoginActivity.class);
						if (prefs != null)
						{
							lockPrefs.setSameAccount(prefs.getCurrent());
							lockPrefs.setShowLock(false);
							prefs.setCurrent("");
							prefs.setSession("");
							prefs.commit();
							// needSet commits lockPrefs, which also persists the same-account and
							// show-lock values set just above.
							needSet();
							intent.putExtra("lockForgetPwd", "lock_forget_pwd");
						}
						flag = 3;
						startActivityForResult(intent, REQUEST_CODE);
					}
					
					@Override
					public void CancelClick() {			
					}
				});
				comDialog.show();
				break;
			case CONNECT_OUT:
				hideWaitDialog();
				// Only the value "session" forces a new login; "notSession" or any other value
				// finishes the unlock normally.
				if ("session".equals(session))
				{
					Intent intent = new Intent(LockPatternActivity.this,
							LoginActivity.class);
					UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
					prefs.setCurrent("");
					prefs.commit();
					intent.putExtra("lockForgetPwd", "session_time");
					startActivityForResult(intent, REQUEST_CODE);
				} else {				
					act_finish();
				}
				break;
			// Sends CONNECT_OUT only once sessionString is set; while it is still null this
			// message does nothing.
			case 6:
				session = getSessionString();
				if(session!=null){
					LogUtil.logVerbose("Test", "session : " + session);
					mHandler.sendEmptyMessage(CONNECT_OUT);			
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Shared exit after a successful unlock or login: restarts the lock timer via App, returns
	 * RESULT_OK with the launch intent, clears the show-lock flag, and stops the session poll.
	 */
	public void act_finish() 
	{
		App.instance().LockStartTime();
		setResult(Activity.RESULT_OK, getIntent());
		lockPrefs.setShowLock(false);
		lockPrefs.commit();
		wcfTime.stop();
		finish();
	}
	
	/** 验证session **/
	class wcfListener implements RepeatTimer.AlarmListener 
	{
		/**
		 * Ends the poll once a value exists. count starts at 1 and grows by one per tick, so with
		 * no answer it first exceeds 50 on the 50th tick, which forces "notSession" and lets
		 * CONNECT_OUT finish the screen.
		 */
		public void onAlarmClock() 
		{
			session = getSessionString();
			count++;
    		 if(session == null && count>50)
    		 {
 				 setSessionString("notSession");
    		 }
			
			session = getSessionString();
			if(session!=null){
				LogUtil.logVerbose("Test", "session : " + session);
				wcfTime.stop();
				mHandler.sendEmptyMessage(CONNECT_OUT);			
			}			
		}
	}

	/**
	 * 上次按返回键的时间
	 * */
	long lastTime = 0;
	@Override
	public void onBackPressed()
	{	
		// In setting mode with no member id, Back just closes the screen; unlike act_finish it
		// sets no result.
		if(memberId==null&&isSet){	
			App.instance().LockStartTime();
			lockPrefs.setShowLock(false);
			lockPrefs.commit();
			wcfTime.stop();
			finish();
		
		}else{
		
		
			currentTime = System.currentTimeMillis();
			// A press more than 10000 ms after the last warning counts as a first press again: a
			// press at 0 s warns, one at 3 s exits, and one at 12 s warns again. Because lastTime
			// starts at 0, the first press always warns.
			if ((currentTime - lastTime )> 10000)
			{
	    	  		firstTime = true;
			}
			if (firstTime)
			{

				ToastHelper.getInstance().makeToast(this, "再按一次，退出程序", 2000).show();
				lastTime = System.currentTimeMillis();
				Vibrator vibrator = (Vibrator) 
						getSystemService(Context.VIBRATOR_SERVICE);//声明vibrator对象
				final long [] pattern = {30, 30, 30, 30};//震动频率
				vibrator.vibrate(pattern,-1);
				firstTime = false;
			}
			else{ 

				
				// Leaving setting mode by exit also clears the current account and session.
				if (isSet)
				{
					UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
					prefs.setSession("");
					prefs.setCurrent("");
					prefs.commit();
				}
				sendNotify(EXIT_APP);
			}
		}
	}
	
	/**
	 * Flags the pattern for reset and stores the encrypted member id, or an empty id when no
	 * detail info was loaded.
	 */
	private void needSet(){

		if(info!=null&&info.id!=null){
			lockPrefs.setMemberId(PasswordEncrypt.encrypt(info.id));
		}else{
			lockPrefs.setMemberId("");
		}
		lockPrefs.setResetFlag(true);
		lockPrefs.commit();
	}

	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.lock_forget_pwd:
			  comDialog = new CDialog(LockPatternActivity.this,R.style.dialog);
			  comDialog.setContentView(R.layout.custom_dialog);
			  comDialog.setBtnCancelTxt(getString(R.string.cancel));
			  comDialog.setMsg("忘记手势密码，需重新登录");
			  comDialog.setClickDialogListener(new CDialog.ClickDialog() {
				
				@Override
				public void OkClick() {
					flag = 1;
					lockPrefs.setSameAccount(prefs.getCurrent());
					lockPrefs.setShowLock(false);
					prefs.setCurrent("");
					prefs.setSession("");
					prefs.commit();
					needSet();
					Intent intent = new Intent();
					intent.setClass(LockPatternActivity.this, LoginActivity.class);
					intent.putExtra("lockForgetPwd", "lock_forget_pwd");
					startActivityForResult(intent, REQUEST_CODE);
					//清除session
					AboutWcf.getLogout(LockPatternActivity.this);				
				}
				
				@Override
				public void CancelClick() {
					comDialog.dismiss();				
				}
			});
			comDialog.show(); 
			break;
		// Unlike the forget path, this clears the login without setting the reset flag through
		// needSet.
		case R.id.lock_other_style_login:
			flag = 2;
			lockPrefs.setSameAccount(prefs.getCurrent());
			lockPrefs.setShowLock(false);
			lockPrefs.commit();
			prefs.setCurrent("");
			prefs.setSession("");
			prefs.commit();
			Intent intent = new Intent(LockPatternActivity.this, LoginActivity.class);
			intent.putExtra("lockOtherStyle", "lock_other_style_login");
			startActivityForResult(intent, REQUEST_CODE);
			//清除session
			AboutWcf.getLogout(this);
			break;
		case R.id.lock_repaint:
			tempPwd = null;
			if (smallView != null)
			{
				smallView.clearPoint();
			}
			// Tells the drawing view to treat the next drawing as a first entry again, matching
			// the cleared tempPwd and small preview.
			lockPatternView.isSet = true;
			lockRepaint.setVisibility(View.GONE);
			displayTextView.setText("绘制解锁图案");
			displayTextView.setTextColor(0xffff6600);
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
			super.onActivityResult(requestCode,resultCode,data);	
			// Only a RESULT_OK from the login screen started here closes the lock; a cancelled
			// login returns to the pattern.
			if (REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) 
			{
				act_finish();
			}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// In setting mode the saved login is cleared whenever state is saved.
		if (isSet)
		{
			UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
			prefs.setSession("");
			prefs.setCurrent("");
			prefs.commit();
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Only unlock mode requests user info, and it does so on every resume.
		if (!isSet)
		{	LogUtil.logVerbose("Test", "onResume" + Boolean.toString(isSet));
			GetUserInfo.getUserInfo(this);
		}
	}
}
