/*
 * Wraps the shared input widget. The constructor looks up its right-hand image and its clear
 * button, and the setters pass listeners, IME options and the input type on to the inherited
 * editText field.
 */
package com.valnolor.cpb.comm;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.cpb.R;

/**
 * 输入框控件，在customview.CEditText上加了输入监听、键盘动作和密码显示切换
 */
public class CEditText extends com.valnolor.cpb.customview.CEditText {
	public ImageView rightIamge;
	public ImageView clearbtn;

	public CEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These lookups run after the parent constructor; setRightIamgeClick needs a rightImageBtn
		// view to exist in that layout.
		rightIamge = (ImageView) findViewById(R.id.rightImageBtn);
		clearbtn = (ImageView) findViewById(R.id.clearbtn);
	}

	public static interface OnEditListener {
		public void onEdit(boolean isEmpty);
	}

	/**
	 * 每次文字变化时回调，参数为是否为空
	 */
	public void setOnEditListener(final OnEditListener listener) {
		addWatcher(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The listener is called without a null check and receives true when the field has
				// just been emptied, for example after the last character is deleted.
				listener.onEdit(s.length() == 0);
			}
		});
	}

	public void setActionListener(TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(listener);
	}

	public void setIme(int imeAction, String label) {
		editText.setImeOptions(imeAction);
		editText.setImeActionLabel(label, imeAction);
	}

	public void setInputType(String type) {
		// Any type other than "visible_password", null included, gives hidden password text.
		int variation = "visible_password".equals(type) ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_PASSWORD;
		editText.setInputType(InputType.TYPE_CLASS_TEXT | variation);
		// Puts the cursor back at the end of the text after the input type switch.
		editText.setSelection(editText.getText().length());
	}

	public void setEditTextSingleLine(boolean singleLine) {
		editText.setSingleLine(singleLine);
	}

	public void setRightIamgeClick(View.OnClickListener listener) {
		rightIamge.setOnClickListener(listener);
	}
}
