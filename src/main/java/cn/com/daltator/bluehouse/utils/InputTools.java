/*
 * Opens the soft keyboard for a view by posting the request to that view's message queue.
 */
package cn.com.daltator.bluehouse.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class InputTools {

	/**
	 * 弹出软键盘。调用方在Timer线程中调用，所以切到该控件所在的UI线程执行。
	 */
	public static void showKeyboard(final View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED keeps the keyboard open until it is closed explicitly.
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			}
		});
	}
}
