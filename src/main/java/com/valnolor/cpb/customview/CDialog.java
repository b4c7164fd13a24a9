/*
 * A themed dialog with a title, a message, an optional image and caption, and either one confirm
 * button or a cancel/confirm pair. Callers set texts and flags before showing; onCreate fills
 * empty title and button texts from string resources, and reset writes title, message and image
 * state into the views. Any button calls the ClickDialog listener if set and then dismisses, and
 * show stretches the window to the display width.
 */
package com.valnolor.cpb.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.cpb.R;

public class CDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private TextView dialog_img_above;
	private TextView dialogText1;
	private ImageView dialogImg;
	public TextView dialogText2;
	// 双按钮提示框
	private FrameLayout dialogDouble;
	private TextView dialogBtnCancel;
	private TextView dialogBtnOk;
	private TextView dialogSingle;

	// 接口
	private ClickDialog clickDialog;

	public static interface ClickDialog {
		public abstract void CancelClick();

		public abstract void OkClick();
	}

	private String title, msg, cancelBtnTxt, okBtnTxt, imgAboveTxt;
	private int imgResource;

	/**
	 * Because onCreate sets single when no cancel text was given, two buttons appear only if
	 * setBtnCancelTxt received a non-empty string.
	 */
	private boolean single = false, imgDisplay = false;// 单双按钮区分，图片显示控制
	private SpannableString spannable,spt;
	// use Builder class for Html
	private StringBuilder stringBuilder = null;

	// 添加上方提示文字放没放对地方控制
	private boolean dialogAboveVisible=false;
	
	public CDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}
	
	/**
	 *  单击网址跳转
	 * @param spt 有链接的字符串
	 */
	public void append(SpannableString spt){
		this.spt = spt;
	}
	
	/**
	 * Uses views found in onCreate, so it only works after the dialog has been created, as when
	 * reset calls it.
	 */
	public void forNewDialog(){
		dialog_img_above.setVisibility(View.VISIBLE);
		dialog_img_above.setGravity(Gravity.CENTER);
		showInCenter();
	}
	

	public String getImgAboveTxt() {
		return imgAboveTxt;
	}

	public int getImgResource() {
		return imgResource;
	}

	
	/**
	 * The confirm and single buttons both report OkClick; the listener runs before dismiss in each
	 * case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_cancel:
			if (clickDialog != null) {
				clickDialog.CancelClick();
			}
			dismiss();
			break;
		case R.id.dialog_button_ok:
			if (clickDialog != null) {
				clickDialog.OkClick();
			}
			dismiss();
			break;

		case R.id.dialog_button_single:
			if (clickDialog != null) {
				clickDialog.OkClick();
			}
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_dialog);
		
		dialog_img_above = (TextView) findViewById(R.id.dialog_img_above);
		dialogText1 = (TextView) findViewById(R.id.dialog_textView1);
		dialogImg = (ImageView) findViewById(R.id.dialog_img);
		dialogText2 = (TextView) findViewById(R.id.dialog_textView2);
		dialogDouble = (FrameLayout) findViewById(R.id.dialog_button_double);
		dialogBtnCancel = (TextView) findViewById(R.id.dialog_button_cancel);
		dialogBtnCancel.setOnClickListener(this);
		dialogBtnOk = (TextView) findViewById(R.id.dialog_button_ok);
		dialogBtnOk.setOnClickListener(this);
		dialogSingle = (TextView) findViewById(R.id.dialog_button_single);
		dialogSingle.setOnClickListener(this);
		
		if (title == null || "".equals(title)) {
			title = context.getResources().getString(R.string.remind);
		}
		// An empty cancel text selects the single-button form, e.g. calling only setBtnOkTxt gives
		// one button with that OK text.
		if (cancelBtnTxt == null || "".equals(cancelBtnTxt)) {
			cancelBtnTxt = context.getResources().getString(R.string.cancel);
			single = true;
		}
		if (okBtnTxt == null || "".equals(okBtnTxt)) {
			okBtnTxt = context.getResources().getString(R.string.sure);
		}
		dialogImg.setImageResource(imgResource);
		dialog_img_above.setText(imgAboveTxt);
		dialogBtnCancel.setText(cancelBtnTxt);
		dialogBtnOk.setText(okBtnTxt);
		dialogSingle.setText(okBtnTxt);
		if (!single) {
			dialogSingle.setVisibility(View.GONE);
		} else {
			dialogDouble.setVisibility(View.GONE);
		}
		reset();
	}

	/**
	 * Order matters: HTML from stringBuilder takes precedence over msg, spt is appended and made
	 * clickable, and a non-null spannable then replaces the whole message including the link.
	 * Because the text is set afresh first, running reset again does not append spt twice.
	 */
	public void reset() {
		dialogText1.setText(title);
		if (stringBuilder != null) {
			dialogText2.setText(Html.fromHtml(stringBuilder.toString()));
		} else {
			dialogText2.setText(msg);
		}

		if (spt != null) {
			dialogText2.append(spt);
			dialogText2.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		if (spannable != null) {
			dialogText2.setText(spannable);
		}
		if (!imgDisplay) {
			dialog_img_above.setVisibility(View.GONE);
			dialogImg.setVisibility(View.GONE);
			dialogText2.setPadding(0, 10, 0, 0);
		} else {
			dialog_img_above.setPadding(0, 10, 0, 0);
			dialogImg.setPadding(0, 20, 0, 20);
		}
		//添加上方提示文字
		if(dialogAboveVisible){
			// Runs after the imgDisplay branch, so the caption becomes visible and centered even
			// if it was just hidden, and the message is centered too.
			forNewDialog();
		}
	}

	public void setBtnCancelTxt(String cancelBtnTxt) {
		this.cancelBtnTxt = cancelBtnTxt;
	}

	public void setBtnOkTxt(String okBtnTxt) {
		this.okBtnTxt = okBtnTxt;
	}

	public void setClickDialogListener(ClickDialog clickDialog) {
		this.clickDialog = clickDialog;
	}

	public void setImgAboveTxt(String imgAboveTxt) {
		this.imgAboveTxt = imgAboveTxt;
	}

	public void setImgDisplay(boolean imgDisplay) {
		this.imgDisplay = imgDisplay;
	}

	public void setImgResource(int imgResource) {
		this.imgResource = imgResource;
	}

	/**
	 * Before onCreate the views are null, so the text is only stored and applied later by reset.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		if (dialogText2 != null) {
			dialogText2.setText(this.msg);
		}
	}

	public void setMsgSpan(SpannableString spannable) {
		this.spannable = spannable;
	}

	public void setStringBuilder(StringBuilder stringBuilder) {
		this.stringBuilder = stringBuilder;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVisible(boolean b) {
	}

	/**
	 * super.show runs onCreate on the first show, so the views exist before reset; the context
	 * must be an Activity for the cast, and the window plus the view with id content, if present,
	 * get the full display width.
	 */
	@Override
	public void show() {
		super.show();
		reset();
		Display d = ((Activity) this.context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		View view = findViewById(R.id.content);
		if(null != view){
			view.getLayoutParams().width = p.width;
		}
		getWindow().setAttributes(p);
	}

	public void showInCenter() {
		dialogText2.setGravity(Gravity.CENTER);
	}
	
	public void textAboveVisible(boolean textAboveVisible){
		this.dialogAboveVisible = textAboveVisible;
	}
	
}
