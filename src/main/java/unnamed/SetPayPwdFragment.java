/*
 * Collects a payment password, checks it locally, then sends it through two chained requests: a
 * salt request first, then the set-password request carrying that salt and the trimmed text. Every
 * reply comes back through netFinishOk, which picks its branch by operation type. The set-password
 * reply is kept in setPayPwd and read again by the Weibo-bind and nickname branches, so those
 * replies rely on it having arrived first. Depending on flowId and the reply, the user goes on to
 * a login screen, an account switch, nickname setup, the lock pattern, or a Weibo authorization.
 * The SSO result of that authorization is routed back through onActivityResult and ends in a bind
 * request.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.comm.sqlite.PhoneNumCache;
import com.valnolor.comm.sqlite.UserDetailInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.more.MyWebView;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.CEditText;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.user.login.LoginActivity;
import com.valnolor.cpb.user.login.mode.BindWeiBoRes;
import com.valnolor.cpb.user.login.mode.GetSalt;
import com.valnolor.cpb.user.login.mode.NickNameRes;
import com.valnolor.cpb.user.login.mode.SetPayPwd;
import com.valnolor.cpb.user.mode.GetUserInfo;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.util.regex.Pattern;

/**
 * 设置钱包密码fragment
 */
public class SetPayPwdFragment extends FragmentBase implements CEditText.OnEditListener {
    
private CTitle title;
	
	private CEditText passwordEdit;
	
	private Button nextButton;
	

	/**
	 * Starts true, so the first tap on the field's right image switches the input to textPassword.
	 */
	private boolean passwordVisible = true;
	
	/**
	 * Last set-password reply; the bind and nickname branches read memberId, serverTime and
	 * headImgURL from it, so it must be set before those replies arrive.
	 */
	private SetPayPwd setPayPwd;
			
	/**
	 * Assigned in onViewCreated before initViews runs, so every listener installed there can call
	 * into the activity.
	 */
	private FragmentActivityBase mActivity;
	
	/**
	 * Read from the fragment arguments; "5" hides the agreement row and ends with a prompt to log
	 * in again, while "1", "2" and "3" show the agreement row.
	 */
	private String flowId;
	
	private static final String weibo_app_key = "YOUR_WEIBO_APP_KEY";

	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	
	
	/** 微博授权对象 */
	private WeiboAuth mAuth;
	/** 微博SSO 客户端 */
	private SsoHandler ssoHandler;
	/**
	 * weiboUid is set only by a completed authorization and is tested for request code 0 in
	 * onActivityResult; uid holds either that value or the bindUid from the set-password reply;
	 * weiboId holds the wbId from that reply.
	 */
	private String weiboUid,uid,weiboId;
	/**
	 * Receives the SSO outcome; cancel and error do nothing here, so only onActivityResult clears
	 * the wait dialog in those cases.
	 */
	class WeiboAuthCallback implements WeiboAuthListener{

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(Bundle bundle) {
			// The uid is stored before anything else so that onActivityResult can tell a completed
			// authorization from an abandoned one.
			weiboUid=bundle.getString("uid");
			bundle.getString("access_token");
			uid=weiboUid;
			mActivity.showWaitDialog("");
			// Shows a wait dialog and sends the bind request; its reply is handled in the
			// BINDWEIBO branch of netFinishOk.
			BindWeiBoRes.bindWeiBo(mActivity, weiboUid, SetPayPwdFragment.class.getName());			

		}

		@Override
		public void onWeiboException(WeiboException e) {
			
		}
	
		
		
	}
	
	/**
	 * Builds a new authorization object on every call, so the retry offered by
	 * showChangeAccountDialog starts a fresh SSO round; the scope string also carries the
	 * quick_auth flag.
	 */
	private void startWeiboAuth() {
		mAuth = new WeiboAuth(getActivity(),
				weibo_app_key,REDIRECT_URL,"all&quick_auth=true");
		ssoHandler = new SsoHandler(getActivity(), mAuth);
		if (ssoHandler != null) {
			ssoHandler.authorize(new WeiboAuthCallback());
		} 

		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.logVerbose("Test", "requestCode:"+requestCode+" resultCode:"+resultCode);
		// Any returning activity ends the waiting state, and the SSO handler gets the result
		// before the request-code switch runs.
		mActivity.hideWaitDialog();
		if(ssoHandler!=null){
		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		// Request code 0 with no Weibo uid means authorization did not complete, so the whole flow
		// is closed.
		case 0:
			if(weiboUid==null)
			mActivity.removeAll();
			break;
		// Request code 1 finishes the hosting activity, passing the current uid.
		case 1:
			LogUtil.logVerbose("Test", "Login finish");
			mActivity.act_finish(uid);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Runs its checks in order and stops at the first failing one with a toast; only a password
	 * that passes all of them starts the salt request, and that reply triggers the actual
	 * set-password request.
	 */
	final void submitPassword() {

		String ps=passwordEdit.getText();
		// This check runs first: the trailing + also rejects an empty string, which keeps the
		// substring(0, 1) call in isRepeatedChars from failing.
		final String allowedCharsRegex = "^[A-Za-z0-9`~!@#$%^&*()+=|{}':;',\"\\[\\].\\\\<>/\\-_?~]+$";
		if(!Pattern.compile(allowedCharsRegex).matcher(ps).matches())
		{
			Toast mToast = Toast.makeText(getActivity(), "支付密码由6-20位的字母、数字或符号组成",
			       Toast.LENGTH_LONG);
			
			mToast.show();
			return;

			}
		if(ps.length()<6)
		{
			Toast mToast = Toast.makeText(getActivity(), "支付密码长度必须大于6位",
			       Toast.LENGTH_LONG);
			mToast.show();
			return;
		}
		// When one character fills the whole password, the toast text is chosen by its class:
		// digit, lower-case letter, upper-case letter, or anything else.
		if(isRepeatedChars(ps))
		{
			Toast mToast;
			if(ps.matches("[0-9]+"))
			 mToast = Toast.makeText(getActivity(), "不能设置相同的数字", Toast.LENGTH_LONG);
			else if(ps.matches("[a-z]+"))
			 mToast = Toast.makeText(getActivity(), "不能设置相同的字母", Toast.LENGTH_LONG);
			else if(ps.matches("[A-Z]+"))
			 mToast = Toast.makeText(getActivity(), "不能设置相同的字母", Toast.LENGTH_LONG);
			else
			 mToast = Toast.makeText(getActivity(), "不能设置相同的字符", Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			return;
		}
		// Rejects runs that step by exactly one throughout, such as 123456, 654321 or abcdef.
		if(isSequential(ps))
		{
			Toast mToast = Toast.makeText(getActivity(), "不能设置连续的数字", Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			return;
		}
		mActivity.showWaitDialog("");
		// The salt reply arrives in netFinishOk under GET_SALT.
		GetSalt.getSalt((FragmentActivityBase) getActivity(), SetPayPwdFragment.class.getName());
		
	}
	
      
  	private void setNextEnabled(boolean enabled) {
  		nextButton.setEnabled(enabled);
  	}

  	
  	/**
  	 * The arguments must carry flowId: the null-safe "5" check is followed by flowId.equals calls
  	 * that need a non-null value.
  	 */
  	private void initViews(View rootView) {
  		Bundle bundle = getArguments();
  	    flowId = bundle.getString("flowId");
  	  LogUtil.logVerbose("Test", "SetPayPwdFragment flowId:"+flowId);
  		if("5".equals(flowId)){
  			rootView.findViewById(R.id.agreement_protocol_table).setVisibility(View.GONE);
  		}
  		if(flowId.equals("1")||flowId.equals("2")||flowId.equals("3")){
  			showAgreementTable(rootView);
  		}
  		title = (CTitle) rootView.findViewById(R.id.title_set_pwd);
  		title.setTitleClick(new CTitle.TitleClick() {
  			
  			@Override
  			public void rightClick(View view) {
  				
  			}
  			
  			@Override
  			public void leftClick(View view) {
  				// The back arrow hides the keyboard and closes the whole flow.
  				UiUtil.hideKeyboard(view);
  				mActivity.removeAll();
  			}
  		});
  		passwordEdit = (CEditText) rootView.findViewById(R.id.edit_set_pwd);
  		nextButton = (Button) rootView.findViewById(R.id.btn_pay_next);
  		passwordEdit.setOnEditListener(this);
  		passwordEdit.setRightIamgeClick(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				passwordVisible = !passwordVisible;
  				if (passwordVisible) {
  					passwordEdit.setInputType("visible_password");
  				} else {
  					passwordEdit.setInputType("textPassword");
  				}
  				
  				((FragmentActivityBase) getActivity()).openSoftInput(passwordEdit.getEditText());
  			}
  		});
  		
  		passwordEdit.setEditTextSingleLine(true);
  		passwordEdit.setIme(EditorInfo.IME_ACTION_DONE, getString(R.string.complete));
  		// Done on the keyboard submits in the same way as the next button; other actions return
  		// false, so default handling continues.
  		passwordEdit.setActionListener(new TextView.OnEditorActionListener() {
  			
  			@Override
  			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
  				boolean ret = false;
  				if (actionId == EditorInfo.IME_ACTION_DONE) {
  					submitPassword();
  					ret = true;
  				}
  				
  				return ret;
  			}
  		});
  		
  		// Stays disabled until onEdit sees at least six characters.
  		nextButton.setEnabled(false);
  		nextButton.setTextColor(Color.WHITE);
  		nextButton.setOnClickListener(new SubmitClickListener(this));
  	}
  	/**
  	 * Builds a regex of the quoted first character followed by a count equal to the length, so
  	 * "aaaaaa" becomes \Qa\E{6} and matches, while "aaaaab" does not; callers must pass a
  	 * non-empty string.
  	 */
  	private boolean isRepeatedChars(String ps) {
    	// 首字符按字面量匹配，避免符号被当作正则元字符
        String reg = "{"+ps.length()+"}";
        reg = Pattern.quote(ps.substring(0, 1))+reg;
        return ps.matches(reg);
	}
	/**
	 * Shown when the chosen Weibo account is already bound; OK restarts authorization for another
	 * account, Cancel closes the flow, and the dialog cannot be dismissed any other way.
	 */
	public void showChangeAccountDialog(final Activity activity){
		CDialog dialog = new CDialog(activity);
		dialog.setBtnOkTxt("换一个账号");
		dialog.setBtnCancelTxt("取消 ");
		dialog.setTitle("提示");
		dialog.setMsg("该微博账号已经被绑定，你可以尝试绑定其他微博账号");
		dialog.setClickDialogListener(new CDialog.ClickDialog() {

			@Override
			public void 	CancelClick() {
				mActivity.removeAll();  		
			}

			@Override
			public void OkClick() {
				startWeiboAuth();  		

			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	 /**
	  * Makes the agreement row visible and opens the service agreement page in MyWebView under its
	  * title when tapped.
	  */
	 public void showAgreementTable(View rootView) {
		 
		  rootView.findViewById(R.id.agreement_protocol_table).setVisibility(View.VISIBLE);
		  rootView.findViewById(R.id.agreement_protocol_table).setOnClickListener(
		    new View.OnClickListener() {

		     @Override
		     public void onClick(View view) {
		      Intent intent = new Intent(mActivity,MyWebView.class);
		      intent.putExtra(MyWebView.orderUrlKey, "https://wallet.example/app/agreement/service.html");
		      intent.putExtra("titleL", "用户服务协议");
		      startActivity(intent);
		     }
		    });
		 }
	 /**
	  * Returns true only when every neighbour differs by exactly +1 throughout, or by exactly -1
	  * throughout; the first break resets the flag and stops the loop. "123456" is ascending,
	  * "654321" is descending and "123465" is neither; strings shorter than two characters give
	  * false because neither loop runs.
	  */
	 protected boolean isSequential(String ps) {
			boolean ascending = false;
			for (int i = 1; i < ps.length(); i++) {
				if (ps.charAt(i) == ps.charAt(i-1) + 1) {
					ascending |= true;
				} else {
					ascending = false;
					break;
				}
			}
			boolean descending = false;
			for (int i = 1; i < ps.length(); i++) {
				if (ps.charAt(i) == ps.charAt(i-1) - 1) {
					descending |= true;
				} else {
					descending = false;
					break;
				}
			}
			return ascending | descending;
		}
		/**
		 * Asks the user to bind a Weibo account after the password is set; OK starts
		 * authorization, Cancel closes the flow, and the dialog cannot be dismissed otherwise.
		 */
		public void showBindWeiboDialog(final Activity activity){
			CDialog dialog = new CDialog(activity);
			dialog.setBtnOkTxt("确定 ");
			dialog.setBtnCancelTxt("取消 ");
			dialog.setTitle("提示");
			dialog.setMsg("为进一步完善您的账户信息，请绑定您常用微博账号。");
			dialog.setClickDialogListener(new CDialog.ClickDialog() {

				@Override
				public void 	CancelClick() {
					mActivity.removeAll();  		
				}

				@Override
				public void OkClick() {
					startWeiboAuth();  		

				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.valnolor.cpb.comm.FragmentBase#netFinishOk(java.lang.String,
		 * com.valnolor.cpb.comm.BaseRes)
		 */
		@Override
		public void netFinishOk(String operationType, BaseRes mode) {
			// Each branch handles one reply type; the salt reply leads to the set-password
			// request, which can lead to the nickname or bind requests handled further down.
			if (RequestInfo.SET_PAY_PWD.getOperationType().equals(operationType)) {
				
				((BaseActivity) getActivity()).hideWaitDialog();
				
				// Kept in the field because the bind and nickname branches read it later.
				setPayPwd = (SetPayPwd) mode;
				if (setPayPwd.head.code == NetworkResultInfo.SUCCESS.getValue()) {
					// 注册钱包后保存用户信息
					if (!mActivity.isFlowSwitch()) {
						// Outside an account switch, the head image URL and wbId from the reply
						// are stored at once.
						UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
						userPrefs.setHeadUrl(setPayPwd.body.headImgURL);
						userPrefs.commit();
						weiboId=setPayPwd.body.wbId;
					}
					// Flow 5 shows a confirmation whose OK sends the user back to a login screen.
					if ("5".equals(flowId)) {
						
						CDialog dialog = new CDialog(getActivity());
						dialog.setMsg("设置成功，请使用新密码登录");
						dialog.setClickDialogListener(new CDialog.ClickDialog() {
							
							@Override
							public void OkClick() {
								// Closes the current fragments, then picks where to log in: a
								// cached phone number goes to SwitchAccountFragment with that
								// number; otherwise the number is stored in LockPrefs and
								// WeiboLoginFragment opens.
								mActivity.removeAll();
								if (!mActivity.isFlowSwitch()) {
									if (PhoneNumCache.instance(mActivity).isCache(setPayPwd.body.mobile)) {
										Bundle bundle = new Bundle();
										
										SwitchAccountFragment mFragment = new SwitchAccountFragment();
										bundle.putString("phoneNum", setPayPwd.body.mobile);
										mFragment.setArguments(bundle);
										mActivity.forwardAdd(mFragment);
									} else {
										LockPrefs lockPrefs = LockPrefs.newInstance(mActivity);
										lockPrefs.setPhoneNum(setPayPwd.body.mobile);
										lockPrefs.commit();
										
										WeiboLoginFragment mFragment = new WeiboLoginFragment();
										mActivity.forwardAdd(mFragment);
									}
								}else{
									// 切换账号
										UserPrefs userPrefs = UserPrefs.getInstance(mActivity);
										// During an account switch, the session and current user
										// are cleared and LoginActivity restarts with CLEAR_TOP;
										// the setpassword extra names the fragment to show, chosen
										// by the same phone-cache check.
										userPrefs.setSession("");
										userPrefs.setCurrent("");
										userPrefs.commit();

										// 退出后返回登录界面
										Intent intent = new Intent(mActivity,
												LoginActivity.class);
										intent.putExtra("FLAG_","FLAG_ACTIVITY_CLEAR_TOP");
										intent.putExtra("phoneNum",setPayPwd.body.mobile);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										if (PhoneNumCache.instance(mActivity).isCache(setPayPwd.body.mobile)) {
											intent.putExtra("setpassword","SwitchAccountFragment");
										}else{
											intent.putExtra("setpassword","LoginFragment");
										}
										mActivity.startActivity(intent);
									}
								
							}
							
							@Override
							public void CancelClick() {
							}
						});
						dialog.show();
					}else{
				// The other flows continue only when the reply carries a memberId.
				if (setPayPwd.body.memberId != null) {
					LogUtil.logVerbose("Test", "setPayPwd.body.memberId"+setPayPwd.body.memberId);
					uid=setPayPwd.body.bindUid;
					weiboId=setPayPwd.body.wbId;
					// A bindUid of "1" requests the nickname for the bound wbId; any other value,
					// null included, asks the user to bind Weibo.
					if (UiUtil.nullToEmpty(uid).equals("1")) {
						mActivity.showWaitDialog("");
						NickNameRes.getNickname(setPayPwd.body.wbId,mActivity,SetPayPwdFragment.class.getName());
						} else{
							showBindWeiboDialog(mActivity);
						}
					// These saves run right after the nickname request or bind dialog starts,
					// without waiting for either: the phone number is cached with the head image
					// and server time, and user details are stored with the memberId encrypted.
					PhoneNumCache.instance(getActivity()).savePhoneNum(setPayPwd.body.mobile,
							setPayPwd.body.headImgURL,
							setPayPwd.head.serverTime);	
					
					GetUserInfo.Body mUserBody = new GetUserInfo.Body(
							setPayPwd.body.realName,
							setPayPwd.body.mobile,
						    setPayPwd.body.headImgURL,PasswordEncrypt.encrypt(setPayPwd.body.memberId));
					
					UserDetailInfo.instance(getActivity()).saveInfo(mUserBody);
					
				}
					}
				} else if ("5".equals(flowId)&&setPayPwd.head.code == 1906) {
					// Reply code 1906 in flow 5 shows the server message, then the same login
					// routing as the success dialog above.
					CDialog dialog = new CDialog(getActivity());
					dialog.setMsg(setPayPwd.head.msg);
					dialog.setClickDialogListener(new CDialog.ClickDialog() {
						
						@Override
						public void OkClick() {
							mActivity.removeAll();
							if (!mActivity.isFlowSwitch()) {
								if (PhoneNumCache.instance(mActivity).isCache(setPayPwd.body.mobile)) {
									Bundle bundle = new Bundle();
									
									SwitchAccountFragment mFragment = new SwitchAccountFragment();
									bundle.putString("phoneNum", setPayPwd.body.mobile);
									mFragment.setArguments(bundle);
									mActivity.forwardAdd(mFragment);
								} else {
									LockPrefs lockPrefs = LockPrefs.newInstance(mActivity);
									lockPrefs.setPhoneNum(setPayPwd.body.mobile);
									lockPrefs.commit();
									
									WeiboLoginFragment mFragment = new WeiboLoginFragment();
									mActivity.forwardAdd(mFragment);
								}
							}else{
								// 切换账号
									UserPrefs userPrefs = UserPrefs.getInstance(mActivity);
									userPrefs.setSession("");
									userPrefs.setCurrent("");
									userPrefs.commit();

									// 退出后返回登录界面
									Intent intent = new Intent(mActivity,
																	LoginActivity.class);
									intent.putExtra("FLAG_","FLAG_ACTIVITY_CLEAR_TOP");
									intent.putExtra("phoneNum",setPayPwd.body.mobile);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									if (PhoneNumCache.instance(mActivity).isCache(setPayPwd.body.mobile)) {
										intent.putExtra("setpassword","SwitchAccountFragment");
									}else{
										intent.putExtra("setpassword","LoginFragment");
									}
									mActivity.startActivity(intent);
								}
							
						}
						
						@Override
						public void CancelClick() {
						}
					});
					dialog.show();
				} else {
					
					// Any other failure shows the server message, with passwordEdit passed along.
					mActivity.showNoteDialog(null, mode.head.msg,passwordEdit);
				}
				
			}else if (RequestInfo.GET_SALT.getOperationType().equals(
					operationType)) {
				GetSalt getSalt = (GetSalt) mode;
				if (getSalt.head.code == NetworkResultInfo.SUCCESS.getValue()) {

					
				
					mActivity.showWaitDialog("");
					// The fresh salt is sent once, together with the trimmed password; on failure
					// the wait dialog closes and the server message is shown instead.
					SetPayPwd.setPayPwd(flowId,passwordEdit.getText().trim(),getSalt.body.salt,
							(FragmentActivityBase) getActivity(), SetPayPwdFragment.class.getName());


				} else {
					mActivity.hideWaitDialog();
					mActivity.showNoteDialog(null, mode.head.msg);
				}
			} 	else if (RequestInfo.BINDWEIBO.getOperationType().equals(
					operationType)) {
				
				mActivity.hideWaitDialog();
				
				if (mode.head.code == NetworkResultInfo.SUCCESS.getValue()) {
					
					BindWeiBoRes bindWeiBoRes = (BindWeiBoRes) mode;
					
					// An errorCode of "1" opens the set-nickname fragment for the new wbId. A null body or
					// any other code offers to bind a different account.
					if (bindWeiBoRes.body != null
							&& bindWeiBoRes.body.checkResult.errorCode.equals("1")) {
					
					mActivity.removeAll();
						// Uses memberId and serverTime from the earlier set-password reply, then
						// saves the bound account's head image URL, or an empty string if there is
						// none.
						mActivity.forwardAdd(UiUtil.createSetNickNameFragment(true,bindWeiBoRes.body.wbId,setPayPwd.body.memberId,setPayPwd.head.serverTime));
						UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
						userPrefs.setHeadUrl(UiUtil.nullToEmpty(bindWeiBoRes.body.headImgURL));
						userPrefs.commit();
					
					}else{
						showChangeAccountDialog(getActivity());
					}
				
					
				} else {
					mActivity.showNoteDialog("",mode.head.msg);
				}
			}
			
			else if (RequestInfo.GET_NICK_NAME.getOperationType().equals(operationType)) {
				mActivity.hideWaitDialog();
				if (mode.head.code == NetworkResultInfo.SUCCESS.getValue()) {
					
					NickNameRes nickNameRes=(NickNameRes) mode;
						// A non-empty nickname starts the lock pattern; otherwise the
						// set-nickname fragment opens with the wbId from the set-password reply.
						if (nickNameRes.body != null && !UiUtil.nullToEmpty(nickNameRes.body.nickname).equals("")) {
							// Hands weiboId, memberId, serverTime, the head image URL and the
							// nickname to the lock pattern.
							UiUtil.startLockPattern(getActivity(), true, weiboId, setPayPwd.body.memberId, setPayPwd.head.serverTime, setPayPwd.body.headImgURL,nickNameRes.body.nickname);
						}else{
							mActivity.removeAll();
							mActivity.forwardAdd(UiUtil.createSetNickNameFragment(true,weiboId,setPayPwd.body.memberId,setPayPwd.head.serverTime));
						}
				} else {
					mActivity.showNoteDialog("",mode.head.msg);
				}
			}
		}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.set_pay_pwd_activity, container, false);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valnolor.cpb.comm.CEditText.OnEditListener#onEdit(boolean)
	 */
	@Override
	public void onEdit(boolean hasValid) {
		// Enables the button from six characters upward; five typed gives disabled, six gives
		// enabled, and the text stays white either way.
		if(passwordEdit.getText().length() > 5){
			setNextEnabled(true);
			nextButton.setTextColor(Color.WHITE);
		}else{
			setNextEnabled(false);
			nextButton.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Resolved here, before initViews, because the listeners it installs call into the
		// activity.
		mActivity = (FragmentActivityBase) getActivity();		
		initViews(view);
	}
	
	@Override
	public void resetFocus() {
		// Focuses the password field and shows the keyboard before the base class handling runs.
		UiUtil.focusAndShowKeyboard(getActivity(), passwordEdit.editText);
		super.resetFocus();
	}
	
}
