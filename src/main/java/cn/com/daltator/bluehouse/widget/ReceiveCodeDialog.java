/*
 * DialogFragment that shows a code as text and as a QR bitmap made by BarcodeUtil. It calls
 * showResult when its view is built and dismissResult when dismissed, unless the host activity is
 * finishing.
 */
package cn.com.daltator.bluehouse.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.lib.callback.CodeDialogCallback;
import cn.com.daltator.lib.qrcode.utils.BarcodeUtil;

/**
 * 领货码对话框：大字显示领货码及其二维码，关闭时通知回调（订单详情据此刷新领货码状态）
 */
public class ReceiveCodeDialog extends DialogFragment {

	private Activity main;
	private String code;
	private CodeDialogCallback callback;

	public ReceiveCodeDialog(Activity main, String code, CodeDialogCallback callback) {
		this.main = main;
		this.code = code;
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window feature has to be requested before content is added, and the dialog's content
		// is not yet set at this point.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_code_receive, container, false);
		TextView txtTitle = (TextView) view.findViewById(R.id.title_code);
		ImageView imgCode = (ImageView) view.findViewById(R.id.img_code);
		TextView txtCode = (TextView) view.findViewById(R.id.txt_code);
		txtTitle.setText(main.getString(R.string.order_qrcode_number));
		txtCode.setText(code);
		imgCode.setImageBitmap(BarcodeUtil.createQRCode(code));
		// This runs each time the view is created, not only on the first show.
		callback.showResult();
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// 界面关闭时对话框也随之关闭，这时不再通知
		if (!main.isFinishing()) {
			callback.dismissResult();
		}
	}
}
