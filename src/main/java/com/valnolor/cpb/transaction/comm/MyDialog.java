/*
 * Two-button dialog with a title, message and sub-message, all held in fields and written onto the
 * my_dialog layout's text views in onCreate. The setters only change fields, so they must be
 * called before the dialog is first shown for their values to appear. Clicking OK or cancel passes
 * the button to the optional listener and then dismisses the dialog. The button-background values
 * are stored and returned by their getters.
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

public class MyDialog extends Dialog implements OnClickListener {

	private Context mContext;
	private Button mBtnOk;
	private Button mBtnCancel;
	private TextView mMsg;
	private CharSequence mMsgText;
	private TextView mSubMsg;
	private String mSubMsgText;

    private View mTitleContainer;
	private TextView mTitle;
	private String mTitleText;
	
	private onBtnClickListener mListener;

	private int mBtnOkBg;
	private int mBtnCancalBg;

    public MyDialog(Context context) {
	  // Without a theme argument, the app's R.style.dialog theme is used.
	  super(context,R.style.dialog);
	  mContext=context;
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Null text or a view missing from the layout is skipped, which keeps the layout's own text.
	 */
	private void setViewText(TextView tv, CharSequence s) {
		if (s != null && tv != null)
			tv.setText(s);
	}


	public int getBtnCancalBg() {
		return mBtnCancalBg;
	}

	public int getBtnOkBg() {
		return mBtnOkBg;
	}

	public CharSequence getMsgText() {
		return mMsgText;
	}

	public String getSubMsgText() {
		return mSubMsgText;
	}

	public String getTitleText() {
		return mTitleText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In both cases the listener is called first and the dialog closes afterwards; clicks on
		// any other ids are ignored.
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
		setContentView(R.layout.my_dialog);

        mBtnOk=(Button) findViewById(R.id.dialog_btn_ok);
        mBtnOk.setOnClickListener(this);
        mBtnCancel=(Button) findViewById(R.id.dialog_btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mTitleContainer=findViewById(R.id.dialog_title_container);
        mTitle=(TextView) findViewById(R.id.dialog_title);
        mSubMsg=(TextView) findViewById(R.id.dialog_sub_msg);
        mMsg=(TextView) findViewById(R.id.dialog_msg);

        setViewText(mTitle, mTitleText);
        setViewText(mMsg, mMsgText);
        setViewText(mSubMsg, mSubMsgText);

	}

	public void setBtnCancalBg(int r){
		mBtnCancalBg=r;
	}

	public void setBtnClickListener(onBtnClickListener listener) {
		mListener = listener;
	}

	public void setBtnOkBg(int r){
		mBtnOkBg=r;
	}

	public void setMsgText(CharSequence msgText) {
		mMsgText = msgText;
	}

	/**
	 * A String argument resolves to this overload rather than the CharSequence one; both store
	 * into the same field.
	 */
	public void setMsgText(String msgText){
		mMsgText = msgText;
	}
	public void setSubMsgText(String subMsgText){ mSubMsgText=subMsgText;}

	public void setTitleText(String msgText){
		this.mTitleText=msgText;
	}

	public static interface onBtnClickListener {
		void onBtnOkClick(View v);

		void onBtnCancelClick(View v);
	}
}
