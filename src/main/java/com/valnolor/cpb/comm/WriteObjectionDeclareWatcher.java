/*
 * Keeps the objection text to at most 200 characters by trimming it in afterTextChanged.
 */
package com.valnolor.cpb.comm;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 异议原因输入框的字数限制
 */
public class WriteObjectionDeclareWatcher implements TextWatcher {
	private static final int MAX_LENGTH = 200;
	private EditText editText;

	public WriteObjectionDeclareWatcher(EditText editText) {
		this.editText = editText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		if (s.length() > MAX_LENGTH) {
			// Pasting 250 characters keeps the first 200 and moves the cursor to the end; the
			// delete triggers this watcher again, which then sees 200 and does nothing.
			s.delete(MAX_LENGTH, s.length());
			editText.setSelection(MAX_LENGTH);
		}
	}
}
