/*
 * Changes the user's payment password in two round trips. The confirm button checks the new
 * password locally and requests a salt. When the salt reply reaches netFinishOk, both typed
 * passwords are encrypted with that salt and sent as the change request. The change reply closes
 * the wait dialog and shows either a confirm dialog that finishes the activity on OK or a note
 * with the server message. Separately, the icon on the new-password field flips passwordVisibility
 * between 1 and 2 and hands it back to the field.
 */
package com.valnolor.cpb.account;

import android.os.Bundle;
import android.view.View;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.user.login.mode.GetSalt;
import com.valnolor.cpb.user.login.mode.GetSaltRes;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import unnamed.InputValidator;

public class RevisePayPasswordActivity extends BaseActivity implements View.OnClickListener, CEditText.OnClick{

	private CEditText oldPayPasswdEdit;
	private CEditText newPayPasswdEdit;
	/**
	 * Both encrypted values are filled only in the salt-reply branch, immediately before the
	 * change request is sent.
	 */
	private String oldPasswordEncrypted;
	private String newPasswordEncrypted;
	private String userId;
	private String authToken;
	/**
	 * Display state passed to CEditText.setRightImageBtn; it starts at 2 and each icon tap flips
	 * it 2→1→2.
	 */
	private int passwordVisibility = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise_pay_password_activity);
		oldPayPasswdEdit = (CEditText) findViewById(R.id.oldPayPasswd);
		newPayPasswdEdit = (CEditText) findViewById(R.id.newPayPasswd);
		// Registers this activity as the field's CEditText.OnClick listener, so the icon callbacks
		// below receive its events.
		newPayPasswdEdit.setOnClick(this);
		findViewById(R.id.sureButton).setOnClickListener(this);
	}

	@Override
	public void netFinishOk(String operationType, BaseRes baseRes, String extra) {
		// On a salt reply, both fields are encrypted and the change request is sent; a non-success
		// code closes the wait dialog and shows the reply message.
		if (RequestInfo.GET_SALT.getOperationType().equals(operationType)) {
			if (baseRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				String salt = ((GetSalt) baseRes).body.salt;
				// Both passwords use the salt from this same reply: the new one goes through
				// setPasswordEncrypt and the old one through checkPasswordEncrypt.
				newPasswordEncrypted = PasswordEncrypt.setPasswordEncrypt(newPayPasswdEdit.getText().toString(), salt);
				oldPasswordEncrypted = PasswordEncrypt.checkPasswordEncrypt(oldPayPasswdEdit.getText().toString(), salt);
				// The wait dialog stays open across this second request and is closed when the
				// MODIFY_PAY_PASS reply arrives.
				GetSaltRes.resetPayPassWD(getBaseContext(), oldPasswordEncrypted, newPasswordEncrypted, userId, authToken, this);
			} else {
				hideWaitDialog();
				showNoteDialog(null, baseRes.head.msg);
			}
		} else if(RequestInfo.MODIFY_PAY_PASS.getOperationType().equals(operationType)) {
			// Closed before either outcome dialog appears, whether the change succeeded or not.
			hideWaitDialog();
			GetSaltRes getSaltRes = (GetSaltRes) baseRes;
			if(getSaltRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				showConfirmDialog(null, getString(R.string.change_password_success));
			} else {
				showNoteDialog(null, baseRes.head.msg);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureButton:
			if ("".equals(oldPayPasswdEdit.getText())) {
				showNoteDialog(null, getString(R.string.write_pay_password));
			} else {
				// checkPayPassword returns the string "true" when the new password passes; any
				// other return value is itself the message shown to the user.
				String flag = InputValidator.checkPayPassword(newPayPasswdEdit.getText().toString());
				if ("true".equals(flag)) {
					showWaitDialog("");
					// Starts the salt request; the flow continues in netFinishOk under the
					// GET_SALT operation type.
					GetSalt.getSalt(this, null);
				} else {
					showNoteDialog(null, flag);
				}
			}
			break;
		}
	}

	@Override
	public void rightBtnOnClick() {

	}

	private void showConfirmDialog(String title, String msg) {
		CDialog cDialog = new CDialog(this);
		cDialog.setTitle(title);
		cDialog.setMsg(msg);
		cDialog.setClickDialogListener(new CDialog.ClickDialog() {

			@Override
			public void OkClick() {
				finish();
			}

			@Override
			public void CancelClick() {

			}
		});
		cDialog.show();
	}

	@Override
	public void rightImageBtnOnClick() {
		// Values other than 1 or 2 are left as they are.
		if (passwordVisibility == 1) {
			passwordVisibility = 2;
		} else if (passwordVisibility == 2) {
			passwordVisibility = 1;
		}
		newPayPasswdEdit.setRightImageBtn(passwordVisibility);
		
	}

	@Override
	public void setOnClickEditText() {

	}
}
