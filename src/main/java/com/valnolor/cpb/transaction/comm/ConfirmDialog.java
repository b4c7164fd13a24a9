/*
 * Two-button confirmation dialog that keeps its message, sub-message and OK background in fields
 * and copies them onto the c_transaction_confirm_dialog views in onCreate. The setters only write
 * fields, so their values appear only when they are called before the dialog is first shown.
 * Clicking OK or cancel notifies the optional listener and then dismisses the dialog.
 */
package com.valnolor.cpb.transaction.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valnolor.cpb.R;

public class ConfirmDialog extends Dialog implements OnClickListener {

	private static final String Tag = "ConfirmDialog";
	private Context mContext;
	private Button mBtnOk;
	private Button mBtnCancel;
	private TextView mMsg;
	private CharSequence mMsgText;
	private TextView mSubMsg;
	private CharSequence mSubMsgText;

	private onBtnClickListener mListener;
	private int mBtnOkBg;
	private int mBtnCancalBg;

    public ConfirmDialog(Context context) {
		// Uses the app's R.style.dialog theme unless the two-argument constructor supplies
		// another.
		super(context, R.style.dialog);
		mContext = context;
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * A null text leaves whatever the layout defines, and a null view is skipped.
	 */
	private void setViewText(TextView tv, CharSequence s) {
		if (s != null && tv != null)
			tv.setText(s);
	}

	public int getBtnOkBg() {
		return mBtnOkBg;
	}

	public CharSequence getMsgText() {
		return mMsgText;
	}

	public CharSequence getSubMsgText() {
		return mSubMsgText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener runs before dismiss, so it can still read the dialog's state; with no
		// listener set, a click only closes the dialog.
		case R.id.dialog_btn_ok:
			if (mListener != null)
				mListener.onBtnOkClick(v);
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			if (mListener != null)
				mListener.onBtnCancelClick(v);
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_transaction_confirm_dialog);

		mBtnOk = (Button) findViewById(R.id.dialog_btn_ok);
		mBtnOk.setOnClickListener(this);
		// Zero is the unset value and keeps the layout's own button background.
		if (mBtnOkBg != 0)
			mBtnOk.setBackgroundResource(mBtnOkBg);
		mBtnCancel= (Button) findViewById(R.id.dialog_btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mSubMsg = (TextView) findViewById(R.id.dialog_sub_msg);
		mMsg = (TextView) findViewById(R.id.dialog_msg);

		// 设置，使用可能存在的值在textView上
		setViewText(mMsg, mMsgText);
		setViewText(mSubMsg, mSubMsgText);

	}

	public void setBtnClickListener(onBtnClickListener listener) {
		mListener = listener;
	}

	public void setBtnOkBg(int r) {
		mBtnOkBg = r;
	}

	public void setMsgText(CharSequence msgText) {
		mMsgText = msgText;
	}

	public void setSubMsgText(String subMsgText) {
		mSubMsgText = subMsgText;
	}

	/**
	 * Callback for the two buttons; each method receives the clicked button view.
	 */
	public static interface onBtnClickListener {
		void onBtnOkClick(View v);

		void onBtnCancelClick(View v);
	}
}
