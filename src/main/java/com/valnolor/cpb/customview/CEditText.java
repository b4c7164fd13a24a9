/*
 * A labelled input row inflated from c_edit_text, wrapping an EditText with an optional clear
 * button, a right-hand image button, a right-hand text button and an error note. XML attributes
 * read once in the constructor set label, hint, error text, background, input type, maximum
 * length, gravity and which side buttons appear. A text watcher shows the clear button only while
 * clearing is enabled and the field is enabled and non-empty, and clicks on the field and side
 * buttons go to an optional OnClick listener. Focus changes go to an optional FocusChange
 * listener, and MyInputType maps attribute names to InputType flags.
 */
package com.valnolor.cpb.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;

import unnamed.StyleableIds;

public class CEditText extends RelativeLayout implements View.OnClickListener {

	private ImageView rightImageBtn;

	private TextView label;

	public EditText editText;

	private Button rightBtn;

	private ImageView clearbtn;

	private FocusChange focusChange;

	private boolean clear;

	private RelativeLayout inputLayout;

	private OnClick onClick;

	private RelativeLayout layout;

	private TextView errNote;

	/**
	 * init must come first: attributeSet writes into the child views that init looks up.
	 */
	public CEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		attributeSet(context, attrs);
	}

	private void attributeSet(Context context, AttributeSet attrs) {
		TypedArray t = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.custom);
		// The clear attribute enables the clear button. It then shows only while the field is enabled and
		// non-empty.
		boolean b = t.getBoolean(StyleableIds.Styleable.custom_clear, false);
		if (b) {
			setClear(true);
		}
		String labelText = t.getString(StyleableIds.Styleable.custom_lable);
		if (labelText != null && !"".equals(labelText)) {
			label.setText(labelText);
		}
		String errText = t.getString(StyleableIds.Styleable.custom_errNote);
		if (errText != null && !"".equals(errText)) {
			errNote.setText(errText);
		}
		String hint = t.getString(StyleableIds.Styleable.custom_hit);
		if (hint != null && !"".equals(hint)) {
			editText.setHint(hint);
		}
		Drawable d = t.getDrawable(StyleableIds.Styleable.custom_right_image_btn);
		if (d != null) {
			rightImageBtn.setVisibility(VISIBLE);
			rightImageBtn.setBackgroundDrawable(d);
			rightImageBtn.setOnClickListener(this);
		}
		// Any non-empty visibility attribute selects c_edit_n_bg; otherwise item_n is used.
		String visibilityAttr = t.getString(StyleableIds.Styleable.custom_visibility);
		if (visibilityAttr == null || visibilityAttr.equals("")) {
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_n));
		} else {
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.c_edit_n_bg));
		}

		// 设置输入类型
		String typeName = t.getString(StyleableIds.Styleable.custom_input_typed);
		if (typeName != null && !"".equals(typeName)) {
			// valueOf matches the attribute text against the enum constant names exactly, e.g.
			// numberDecimal gives TYPE_NUMBER_FLAG_DECIMAL | TYPE_CLASS_NUMBER; any other name
			// throws IllegalArgumentException from the constructor.
			int inputType = MyInputType.valueOf(typeName).getType();
			editText.setInputType(inputType);
		}
		// 输入框可输入的最大长度
		int maxLength = t.getInteger(StyleableIds.Styleable.custom_length, -1);
		// The default of -1, and 0, leave the field unfiltered; otherwise setFilters replaces the
		// field's filter list with this single length limit, e.g. 11 caps input at 11 characters.
		if (maxLength > 0) {
			InputFilter[] filterArray = new InputFilter[1];
			InputFilter filter = new InputFilter.LengthFilter(maxLength);
			filterArray[0] = filter;
			editText.setFilters(filterArray);
		}

		// 设置输入字体位置
		int Gravity = t.getInteger(StyleableIds.Styleable.custom_text_gravity, -1);
		// Only positive values are applied, so an absent attribute (-1) keeps the current gravity.
		if (Gravity > 0) {
			editText.setGravity(Gravity);
		}
		// 设置按钮右边的按钮
		int show = t.getInt(StyleableIds.Styleable.custom_right_btn1, 0);
		// The right button shows only for value 1. It gets a click listener only when its
		// background text is given.
		if (1 == show) {
			rightBtn.setVisibility(View.VISIBLE);
			Drawable background = t.getDrawable(StyleableIds.Styleable.custom_right_btn_bg);
			// If no background attribute is given this passes null, which removes the button's
			// background.
			rightBtn.setBackgroundDrawable(background);
			String str = t.getString(StyleableIds.Styleable.custom_right_btn_bg_txt);
			if (str != null) {
				rightBtn.setText(str);
				rightBtn.setOnClickListener(this);
			}
		}
		t.recycle();
	}

	private void ininWatch() {

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including setText and clearText, so the clear button
				// follows the text; a direct setClearBtnVisibility call holds only until the next
				// change.
				if (clear && editText.isEnabled() && (editText.getText().length() > 0)) {
					clearbtn.setVisibility(View.VISIBLE);
				} else {
					clearbtn.setVisibility(View.GONE);
				}
			}
		});
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.c_edit_text, this, true);
		editText = (EditText) findViewById(R.id.editText);
		// This listener lets a tap on the field reach onClick as setOnClickEditText.
		editText.setOnClickListener(this);
		rightImageBtn = (ImageView) findViewById(R.id.rightImageBtn);
		label = (TextView) findViewById(R.id.label);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		clearbtn = (ImageView) findViewById(R.id.clearbtn);
		layout = (RelativeLayout) findViewById(R.id.layout);
		inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);
		errNote = (TextView) findViewById(R.id.errNote);
		clearbtn.setOnClickListener(this);
		initOnFcousChange();
		ininWatch();
	}

	private void initOnFcousChange() {
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (focusChange != null) {
					focusChange.onFocusChange(v, hasFocus);
				}
			}
		});
	}

	/**
	 * Only sets the flag; the clear button updates on the next text change or enabled call.
	 */
	private void setClear(boolean clear) {
		this.clear = clear;
	}

	public void addWatcher(TextWatcher textWatcher) {
		if (editText != null) {
			editText.addTextChangedListener(textWatcher);
		}

	}

	public void clearText() {
		getEditText().setText("");
	}

	/**
	 * Recomputes the clear button right away, since the watcher only runs on text changes;
	 * disabling always hides it.
	 */
	public void enabled(boolean b) {
		if (editText != null) {
			editText.setEnabled(b);
			if(b){
				if (clear && (editText.getText().length() > 0)) {
					clearbtn.setVisibility(View.VISIBLE);
				} else {
					clearbtn.setVisibility(View.GONE);
				}
			}else{
				clearbtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns the row into a display-only field: it cannot take focus, a blank hint hides the
	 * placeholder, and str is shown on the right button with its background removed, while the
	 * label gets a fixed string.
	 */
	public void focusable(String str) {
		editText.setFocusable(false);
		editText.setHint(" ");
		rightBtn.setVisibility(VISIBLE);
		rightBtn.setText(str);
		rightBtn.setBackgroundDrawable(null);
		label.setText("真实姓名");
	}

	public Button getButton() {
		return rightBtn;
	}

	public EditText getEditText() {
		return editText;
	}

	public FocusChange getFocusChange() {
		return focusChange;
	}

	public int getSelectionStart() {
		return editText.getSelectionStart();
	}

	/**
	 * Returns an empty string rather than null if the field was never found.
	 */
	public String getText() {
		return editText == null ? "" : editText.getEditableText().toString();
	}

	public void hideErrNote() {
		this.errNote.setVisibility(View.GONE);
	}

	public void initClear() {
	}

	@Override
	public void onClick(View v) {

		// Listener callbacks are skipped while setOnClick has not been called.
		switch (v.getId()) {
		case R.id.rightImageBtn:
			if (onClick != null) {
				onClick.rightImageBtnOnClick();
			}
			break;
		case R.id.rightBtn:
			if (onClick != null) {
				onClick.rightBtnOnClick();
			}
			break;
		case R.id.clearbtn:
			// Clearing the text fires the watcher, which then hides the clear button.
			editText.setText("");
			break;
		case R.id.editText:
			if (onClick != null) {
				onClick.setOnClickEditText();
			}
			break;
		}

	}

	public void setButtonColor(int color) {
		rightBtn.setTextColor(color);
	}

	public void setClearBtnVisibility(Boolean visibility) {
		if (visibility) {
			clearbtn.setVisibility(VISIBLE);
		} else {
			clearbtn.setVisibility(GONE);
		}
	}

	/**
	 * Moves the cursor to position str.length(), so str must be no longer than the field's current
	 * text or setSelection throws.
	 */
	public void setEndtion(String str) {
		int len = str.length();
		editText.setSelection(len);
	}

	public void setFocusChange(FocusChange focusChange) {
		this.focusChange = focusChange;
	}

	public void setHit(String hint) {
		if (editText != null) {
			editText.setHint(hint);
		}
	}

	/**
	 * Unlike enabled, this leaves the clear button's visibility unchanged and only toggles its
	 * enabled state.
	 */
	public void setIsEnabled(Boolean b) {
		if (clearbtn != null) {
			clearbtn.setEnabled(b);
		}
		editText.setEnabled(b);
	}

	public void setLabelText(String text) {
		this.label.setText(text);
	}

	/**
	 * Sizes the label to the pixel width str would take in the label's own paint, so its width
	 * matches that text regardless of what the label currently shows.
	 */
	public void setLableW(String str) {

		TextPaint pTextPaint = label.getPaint();
		int width = (int) Layout.getDesiredWidth(str, 0, str.length(), pTextPaint);
		ViewGroup.LayoutParams layoutParams = label.getLayoutParams();
		layoutParams.width = width;
		label.setLayoutParams(layoutParams);
	}

	public void setOnClick(OnClick onClick) {
		this.onClick = onClick;
	}

	public void setRightBtnBackgroundDrawable(Drawable drawable) {
		if (rightBtn != null) {
			rightBtn.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Mode 1 masks the text and shows pwd_invisible, mode 2 shows it plainly with pwd_visible; any
	 * other mode changes nothing but the cursor, which is moved to the end of the current text in
	 * every case.
	 */
	public void setRightImageBtn(int mode) {
		if (mode == 1) {
			rightImageBtn.setBackgroundResource(R.drawable.pwd_invisible);
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else if (mode == 2) {
			rightImageBtn.setBackgroundResource(R.drawable.pwd_visible);
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		setEndtion(editText.getText().toString());
	}

	public void setSelection(int i) {
		editText.setSelection(i);
	}

	public void setText(String str) {
		if (editText != null) {
			editText.setText(str);
		}
	}

	public void showErrNote() {
		this.errNote.setVisibility(View.VISIBLE);
	}

	public static interface FocusChange {
		public void onFocusChange(View view, boolean hasFocus);
	}

	public static interface OnClick {

		public abstract void rightBtnOnClick();

		public abstract void rightImageBtnOnClick();

		public abstract void setOnClickEditText();

	}

	/**
	 * Constant names double as the accepted values of the input type attribute, since attributeSet
	 * looks them up with valueOf; renaming a constant breaks layouts that use the old name.
	 */
	enum MyInputType {

		number("number", InputType.TYPE_CLASS_NUMBER),

		visible_password("visible_password", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),

		textPassword("textPassword", InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT),

		numberDecimal("numberDecimal", InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER),

		phone("phone", InputType.TYPE_CLASS_PHONE);

		private int type;

		private String typeName;

		private MyInputType(String typeName, int type) {
			this.typeName = typeName;
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public String getTypeName() {
			return typeName;
		}
	}
}
