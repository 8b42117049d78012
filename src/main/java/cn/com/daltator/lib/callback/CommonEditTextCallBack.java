package cn.com.daltator.lib.callback;

import android.content.Context;
import android.text.Editable;

/**
 * ClearEditText 的回调。Both methods do nothing by default, so subclasses override only what they
 * need.
 */
public class CommonEditTextCallBack {
	/**
	 * 每次文字改变后调用
	 */
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 输入超过 setMaxLength 设的最大长度时调用（超出的部分不会输入）
	 */
	public void outOfLengthShow(Context context, int maxLength) {
	}
}
