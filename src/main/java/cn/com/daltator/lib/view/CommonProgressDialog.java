/*
 * A loading dialog with a fixed style and layout that a touch outside it does not close, and whose
 * dismiss() does nothing unless it is showing.
 */
package cn.com.daltator.lib.view;

import android.app.Dialog;
import android.content.Context;

import cn.com.daltator.lib.qrcode.R;

/**
 * “加载中”对话框
 */
public class CommonProgressDialog extends Dialog {

	public CommonProgressDialog(Context context) {
		super(context, R.style.progress_bar);
		setContentView(R.layout.dialog_progress);
		// Outside touches are ignored. Back can still cancel it, because setCancelable is not
		// changed here.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 没有显示时调用也没有问题
	 */
	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
