/*
 * Drives the SMS-verification step: the user types a phone number, then taps the code field's
 * button, which starts a countdown and sends ValidateMobile. The user then types a six-character
 * code, which is sent through ValidateSmsCode. netFinishOk routes replies by operation type: a
 * mobile check answering yesNo "0" sets flowId to "1" and unlocks the code field, and any other
 * answer opens a dialog. A correct code closes this fragment and opens the password, ID or
 * pay-password fragment with argsBundle. CountdownTimer ticks lock the code button and phone field
 * until onFinish, and resetCodeButton stops the timer on leaving or on errors.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.comm.sqlite.PhoneNumCache;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.CEditText;
import com.valnolor.cpb.comm.CToast;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.user.login.mode.ValidateMobile;
import com.valnolor.cpb.user.login.mode.ValidateSmsCode;

public class SmsCodeFragment extends FragmentBase implements CountdownTimer.TickListener,View.OnClickListener,
CEditText.OnEditListener,com.valnolor.cpb.customview.CEditText.OnClick{
	private Button registerButton;
	private com.valnolor.cpb.customview.CEditText phoneEdit;
	private com.valnolor.cpb.customview.CEditText codeEdit;
	private CTitle title;
	private FragmentActivityBase activity;
	private CDialog dialog;
	private Button getCodeButton;
	/**
	 * Set to "1" when the mobile check passes; it is sent with the code and also copied into
	 * argsBundle for the next fragment.
	 */
	private String flowId;
	private Bundle argsBundle;

	private void initViews(View rootView) {
		activity.hideWaitDialog();
		argsBundle=new Bundle();
		codeEdit=(com.valnolor.cpb.customview.CEditText)rootView.findViewById(R.id.edit_identify_code);
		codeEdit.setOnClick(this);
		getCodeButton =codeEdit.getButton();
		codeEdit.setButtonColor(0xff00a0e8);
		String mobile=getArguments().getString("mobile");
		title=(CTitle)rootView.findViewById(R.id.title_register);
		registerButton = (Button) rootView.findViewById(R.id.btn_register);
		phoneEdit=(com.valnolor.cpb.customview.CEditText)rootView.findViewById(R.id.edit_phone_num_register);
		title.setTitleClick(new CTitle.TitleClick() {
			
			@Override
			public void rightClick(View view) {
				
			}
			
			@Override
			public void leftClick(View view) {
				resetCodeButton();
				UiUtil.hideKeyboard(view);
				activity.remove(SmsCodeFragment.this.getClass().getName());
			}
		});
		codeEdit.addWatcher(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The code is submitted as soon as it reaches six characters while the phone text
				// is longer than 12, without waiting for the register button.
				if(codeEdit.getText().length()==6&&(phoneEdit.getText().length()>12)){
					registerButton.setEnabled(true);
					registerButton.setTextColor(Color.WHITE);
					submitSmsCode();
				}
				else{
					registerButton.setEnabled(false);
				}
			}
		});
		registerButton.setOnClickListener(this);
		registerButton.setEnabled(false);
		registerButton.setTextColor(Color.WHITE);
		if(mobile!=null){
			phoneEdit.setText(mobile);
			registerButton.setTextColor(Color.WHITE);
		}
		
		CardNumberWatcher mWatcher = new CardNumberWatcher(phoneEdit.editText);  
		phoneEdit.editText.addTextChangedListener(mWatcher);  
		phoneEdit.addWatcher(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(phoneEdit.getText().length()>12&&codeEdit.getText().length()==6){
					registerButton.setEnabled(true);
					registerButton.setTextColor(Color.WHITE);
				}
				else{
					registerButton.setEnabled(false);
					registerButton.setTextColor(Color.WHITE);
					// Whenever the phone text and code are not both complete, the get-code label
					// is reset; during a running countdown the next tick writes the seconds back.
					getCodeButton.setText(getString(R.string.gain_sms));
				}
			}
		});
	
		UiUtil.focusAndShowKeyboard(getActivity(), phoneEdit.editText);
		// The code field stays disabled until a successful mobile check enables it in netFinishOk.
		if(getCodeButton.isClickable()){
			codeEdit.setIsEnabled(false);
		}
	}
	
	/**
	 * Runs only from the register button. Lengths are measured on the displayed text, spaces
	 * included, so exactly 13 is required here while the watchers accept anything over 12.
	 */
	private void checkInput() {
		if(phoneEdit.getText().length()!=13){
			Toast.makeText(getActivity(), "Not 11", Toast.LENGTH_LONG).show();
			return;
		}
		if (!phoneEdit.getText().startsWith("1")) {
			Toast.makeText(getActivity(), "你输入的是一个无效手机号", 2000).show();
			return;
		}
		if (codeEdit.getText().length()==6) {
			if(phoneEdit.getText().length()==13){
				submitSmsCode();
			}
		}
	}
	private CountdownTimer countDownTimer;
	/**
	 * Stops the countdown if one was started and restores the label; callers set the button
	 * colour, enabled state and phone field themselves afterwards.
	 */
	private void resetCodeButton(){
		if(countDownTimer !=null){
			countDownTimer.stop();
		}
		getCodeButton.setText(R.string.gain_sms);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (FragmentActivityBase)getActivity();
		initViews(view);
	}

	@Override
	public void onDestroyView() {
		// Stops any running countdown before the views it updates are torn down.
		resetCodeButton();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register_activity, container, false);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			checkInput();
			break;
		}
	}

	@Override
	public void onTick(int total, int remaining) {
		// Shows the remaining count followed by the seconds string, and keeps the button greyed
		// (0xff999999) and disabled on every tick.
		getCodeButton.setText(String.valueOf(remaining)+getString(R.string.secend));
		codeEdit.setButtonColor(0xff999999);
		getCodeButton.setEnabled(false);
	}

	@Override
	public void onFinish() {
		// Re-enables requesting a new code and unlocks the phone field, which rightBtnOnClick
		// locked when the countdown began.
		getCodeButton.setEnabled(true);
		getCodeButton.setText(getString(R.string.again_gain_sms));
		codeEdit.setButtonColor(0xff00a0e8);
		phoneEdit.setIsEnabled(true);
		phoneEdit.setClearBtnVisibility(true);
	}
	protected void submitSmsCode() {
		LogUtil.logVerbose("Test", "ValidateSmsCode goNext()");
		activity.showWaitDialog("");
		// flowId is null unless a mobile check has succeeded earlier in this fragment.
		ValidateSmsCode.validate(flowId,codeEdit.getText().trim(),(FragmentActivityBase)getActivity(), SmsCodeFragment.class.getName());
	}

	@Override
	public boolean keyboardVisible() {
		resetCodeButton();
		return super.keyboardVisible();
	}
	@Override
	public void netFinishOk(String operation, BaseRes info) {
		if (RequestInfo.VALIDATE_MOBILE.getOperationType().equals(operation)) {
			activity.hideWaitDialog();
			if (info.head.code == +NetworkResultInfo.SUCCESS.getValue()) {
				ValidateMobile validateRes=(ValidateMobile)info;
				if("0".equals(validateRes.body.yesNo)){
					flowId="1";
					argsBundle.putString("flowId", flowId);
					codeEdit.setIsEnabled(true);
					UiUtil.focusAndShowKeyboard(getActivity(), codeEdit.editText);
				}
				else{
					// Any yesNo other than "0" opens this dialog: OK clears the phone field for a
					// different number, and cancel takes the login path below.
					dialog=new CDialog(getActivity(), R.style.dialog);
					dialog.setContentView(R.layout.custom_dialog);
					dialog.setMsg("手机号" + phoneEdit.getText().replaceAll(" ", "") + "已是操盘宝账号，是否选择登录？");
					dialog.setBtnCancelTxt("去登录");
					dialog.setBtnOkTxt("换手机号注册");
				
					dialog.setClickDialogListener(new CDialog.ClickDialog() {

									public void OkClick() {
										resetCodeButton();
										phoneEdit.setText("");
										UiUtil.focusAndShowKeyboard(getActivity(), phoneEdit.editText);
									}
									public void CancelClick() {
										// A locally cached number opens SwitchAccountFragment with
										// the space-stripped number; otherwise the displayed text,
										// spaces kept, is stored in LockPrefs and this fragment is
										// removed.
										if (PhoneNumCache.instance(getActivity()).isCache(phoneEdit.getText().replaceAll(" ", ""))) {
											Bundle bundle = new Bundle();
											SwitchAccountFragment switchAccountFragment = new SwitchAccountFragment();
											resetCodeButton();
											bundle.putString("phoneNum", phoneEdit.getText().replaceAll(" ", ""));
											switchAccountFragment.setArguments(bundle);
											activity.forwardAdd(switchAccountFragment);
										} else {
											LockPrefs prefs = LockPrefs
													.newInstance(getActivity());
											resetCodeButton();
											prefs.setPhoneNum(phoneEdit.getText());
											prefs.commit();
											activity.remove(SmsCodeFragment.this.getClass()
													.getName());
										}
									}
								});
				dialog.show();
				
				// Whichever dialog button is pressed later, the countdown is stopped now and the
				// get-code button and phone field are made usable again.
				resetCodeButton();
				codeEdit.setButtonColor(0xff00a0e8);
				phoneEdit.setIsEnabled(true);
				phoneEdit.setClearBtnVisibility(true);
				getCodeButton.setEnabled(true);
				}
			}
			else{
				resetCodeButton();
				codeEdit.setButtonColor(0xff00a0e8);
				phoneEdit.setIsEnabled(true);
				phoneEdit.setClearBtnVisibility(true);
				getCodeButton.setEnabled(true);
				activity.showNoteDialog(null, info.head.msg);
			}
		}
		else if (RequestInfo.VALIDATE_SMS_CODE.getOperationType().equals(operation)) {
			activity.hideWaitDialog();
			if (info.head.code == +NetworkResultInfo.SUCCESS.getValue()) {
				ValidateSmsCode smsCode=(ValidateSmsCode) info;
				// Any successful reply stops the countdown, even when correct is not "1"; in that
				// case the fragment stays and nothing else changes.
				countDownTimer.stop();
				if("1".equals(smsCode.body.correct)){
					// This fragment is removed before the next one is pushed. A flowId of "7"
					// leads to IdentifyPwdFragment; otherwise identityCardBinded "1" picks
					// InputIdFragment and anything else picks SetPayPwdFragment, each receiving
					// argsBundle with flowId.
					activity.remove(getClass().getName());
					if("7".equals(flowId)){
						IdentifyPwdFragment pwdFragment = new IdentifyPwdFragment();
						resetCodeButton();
						pwdFragment.setArguments(argsBundle);
						activity.forwardAdd(pwdFragment);
					}
					else{
						if("1".equals(smsCode.body.identityCardBinded)){
							InputIdFragment idFragment = new InputIdFragment();
							resetCodeButton();
							idFragment.setArguments(argsBundle);
							activity.forwardReplace(idFragment);
						}else{
							SetPayPwdFragment payPwdFragment = new SetPayPwdFragment();
							resetCodeButton();
							payPwdFragment.setArguments(argsBundle);
							activity.forwardReplace(payPwdFragment);
						}
					}
				}
			}
			else{
				activity.showNoteDialog(null, info.head.msg);
			}
		}
	}

	@Override
	public void rightImageBtnOnClick() {
		
	}

	@Override
	public void netErr(String operation, int actionType, String respCode) {
		// A failed code check leaves the countdown running; failures of other requests, such as
		// the mobile check, unlock the get-code button and phone field first.
		if(!RequestInfo.VALIDATE_SMS_CODE.getOperationType().equals(operation)){
			resetCodeButton();
			codeEdit.setButtonColor(0xff00a0e8);
			phoneEdit.setIsEnabled(true);
			phoneEdit.setClearBtnVisibility(true);
			getCodeButton.setEnabled(true);
		}
		super.netErr(operation, actionType, respCode);
	}

	@Override
	public void rightBtnOnClick() {
		// Only a 13-character display text starts the check. The phone field is locked, and the
		// timer is built with 60 and started with 1000, before the request goes out with spaces
		// removed.
		if(phoneEdit.getText().length()==13){
			phoneEdit.setIsEnabled(false);
			phoneEdit.setClearBtnVisibility(false);
			countDownTimer = new CountdownTimer(60);
			countDownTimer.setListener(this);
			countDownTimer.start(1000);
			activity.showWaitDialog("");
			ValidateMobile.validateMobile("1", phoneEdit.getText().replaceAll(" ", ""), (FragmentActivityBase)getActivity(),
					SmsCodeFragment.class.getName());
		}
		
		else{
			CToast.makeText(getActivity(), "你输入的是一个无效手机号", 2000).show();
		}
	}

	@Override
	public void setOnClickEditText() {
		
	}

	@Override
	public void onEdit(boolean isEmpty) {
		if(phoneEdit.getText().length()>12){
			
			registerButton.setTextColor(Color.WHITE);
		}
		else{
			
			registerButton.setTextColor(Color.WHITE);
			
		}
	
	}

	@Override
	public void resetFocus() {
		// Returns focus to the phone field before the base class handles the reset.
		phoneEdit.editText.requestFocus();
		super.resetFocus();
	}
}
