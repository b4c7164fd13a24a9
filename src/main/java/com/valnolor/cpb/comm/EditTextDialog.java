/*
 * Password entry dialog. Its views are bound in onCreate, which runs on first show, and the OK
 * button passes non-empty text to the handler that was set beforehand.
 */
package com.valnolor.cpb.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.valnolor.cpb.R;

/**
 * 输入支付密码的对话框，确定后把密码以what=100发给handler
 */
public class EditTextDialog extends Dialog implements View.OnClickListener {
	private Handler handler;
	private EditText pwdEdit;

	public EditTextDialog(Context context) {
		super(context, R.style.dialog);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_text_dialog);
		pwdEdit = (EditText) findViewById(R.id.dialog_pwd_edit);
		findViewById(R.id.dialog_pwd_ok).setOnClickListener(this);
		findViewById(R.id.dialog_pwd_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_pwd_ok) {
			String pwd = pwdEdit.getText().toString();
			// Empty input leaves the dialog open and sends nothing.
			if ("".equals(pwd)) {
				return;
			}
			dismiss();
			// setHandler must have been called before OK is tapped; the password travels as the
			// message's obj.
			Message msg = handler.obtainMessage(100, pwd);
			handler.sendMessage(msg);
		} else {
			// Uses cancel rather than dismiss, so any cancel listener also fires.
			cancel();
		}
	}
}
