/*
 * TextWatcher that cuts text back to maxLen, moves the cursor to the end and shows a toast.
 */
package cn.com.daltator.bluehouse.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.com.daltator.bluehouse.utils.PublicUtil;

/**
 * 限制输入长度：超过maxLen时截去多出的字符并提示
 */
public class MaxLengthWatcher implements TextWatcher {

	private int maxLen;
	private String toastText;
	private EditText editText;

	public MaxLengthWatcher(int maxLen, String toastText, EditText editText) {
		this.maxLen = maxLen;
		this.toastText = toastText;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			// The delete fires this watcher again, but the length then equals maxLen, so it stops;
			// pasting 12 characters with maxLen 10 keeps the first 10.
			s.delete(maxLen, s.length());
			Selection.setSelection(editText.getText(), maxLen);
			PublicUtil.showToast(toastText);
		}
	}
}
