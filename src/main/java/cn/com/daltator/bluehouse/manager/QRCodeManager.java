/*
 * Turns a scanned QR code into an action on screen. submitQrcode shows a progress dialog and sends
 * the scanned text to HouseApi.qrCodeService. It then chooses by the returned type: open a URL,
 * show text, or offer a customer binding in a confirmation dialog. If the user confirms,
 * bindingCustomer calls HouseApi.customerBinding. The progress dialog is held in one static field
 * that both requests show and dismiss. The Context must be an Activity, because the server-error
 * paths cast it.
 */
package cn.com.daltator.bluehouse.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.QrcodeResponse;
import cn.com.daltator.bluehouse.api.model.QrcodeType;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.ResultCode;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.view.CommonAlertDialog;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

public class QRCodeManager {

	private static final String TAG = "QRCodeManager";
	/**
	 * Set by each submitQrcode call and later handed to bindingCustomer from the dialog. The
	 * binding request therefore reuses the dialog of the most recent scan.
	 */
	private static CommonProgressDialog progressDialog;

	/**
	 * Shows the given progress dialog, then posts the customer code with the item's moonhome and
	 * inventory codes. A response code of 0 gives a success toast. Any other code goes to the
	 * shared error display. A network failure gives the timeout toast.
	 */
	private static void bindingCustomer(final Context context, final String customerCode, final QrcodeResponse qrcodeItem, final CommonProgressDialog progressDialog) {
		if (null != progressDialog) {
			progressDialog.show();
		}
		HouseApi.customerBinding(customerCode, qrcodeItem.getMoonhomeCode(), qrcodeItem.getInventoryCode(), new TextHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				LogUtils.d(TAG, "customerBinding result = " + result);
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				try {
					// If parsing fails or the body is unusable, the catch below shows the
					// server-busy toast instead of crashing.
					ResultBase resultBase = JSON.parseObject(result, ResultBase.class);
					if (resultBase.getResponseCode() == 0) {
						PublicUtil.showCustomToast(context, context.getString(R.string.binding_success), true);
					} else {
						// The cast throws if context is not an Activity. The surrounding try turns
						// that into the server-busy toast.
						PublicUtil.showErrorMsg((Activity)context, resultBase);
					}
				} catch (Exception e) {
					PublicUtil.showToastServerBusy();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				PublicUtil.showToastServerOvertime();
			}
		});
	}
	
	/**
	 * Builds a non-cancelable dialog listing the moonhome code, inventory code and inventory name.
	 * isNew also reveals the tips line. An empty customer code or a null item shows a failure
	 * message instead and opens no dialog.
	 */
	private static void showDialog(final Context context, final String customerCode, final QrcodeResponse qrcodeItem, boolean isNew) {
		if (StringUtils.isEmpty(customerCode) || null == qrcodeItem) {
			PublicUtil.showMessage(context, context.getString(R.string.get_bing_data_fail));
		} else if (null != qrcodeItem) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.angelinfo_view, null);
			TextView txtMsg = (TextView) contentView.findViewById(R.id.txt_msg);
			txtMsg.setText(
						new StringBuilder(context.getString(R.string.binding_moonhomeCode))
							.append(qrcodeItem.getMoonhomeCode()).append("\n")
							.append(context.getString(R.string.binding_inventoryCode))
							.append(qrcodeItem.getInventoryCode()).append("\n")
							.append(context.getString(R.string.binding_inventoryName))
							.append(qrcodeItem.getInventoryName()).toString());
			if (isNew) {
				TextView txtTips = (TextView) contentView.findViewById(R.id.txt_tips);
				txtTips.setVisibility(View.VISIBLE);
				txtTips.setText(R.string.binding_tips);
			}
			CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.binding_dialog_title));
			builder.setCancelable(false);
			builder.setView(contentView);
			builder.setPositiveButton(context.getString(R.string.btn_cancel), null);
			// Only the button labelled with btn_binding sends the binding request. The other
			// button has no listener and just closes the dialog.
			builder.setNegativeButton(context.getString(R.string.btn_binding), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					bindingCustomer(context, customerCode, qrcodeItem, progressDialog);
				}
			});
			builder.show();
		}
	}
	
	/**
	 * customerId and msg go to the QR service. customerCode is kept for a possible later binding.
	 * Callbacks use context for views, strings and toasts.
	 */
	public static void submitQrcode(final Context context, String customerId, final String customerCode, String msg) {
		// Replaces the shared dialog, so an earlier scan's dialog is no longer reachable through
		// the field.
		progressDialog = new CommonProgressDialog(context);
		if (null != progressDialog) {
			progressDialog.show();
		}
		
		HouseApi.qrCodeService(customerId, msg, new TextHttpResponseHandler("UTF-8") {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				LogUtils.d(TAG, "qrCodeService result = " + result);
				if (null != progressDialog) {
					progressDialog.dismiss();
		        }
				try {
					ResultCode resultCode = JSON.parseObject(result, ResultCode.class);
					if (resultCode.getResponseCode() == 0) {
						// Types are compared by the enum's toString value. A type matching none of
						// the three branches does nothing, apart from the progress dialog already
						// being dismissed.
						if (QrcodeType.BM_ANGEL.toString().equals(resultCode.getType())) {
							QrcodeResponse qrcodeResponse = resultCode.getResult().getQrcodeResponse();
							// "newBinding" is matched case-sensitively and shows the dialog with
							// tips. "oldBinding" is matched ignoring case and only reports that
							// the binding already exists. Any other state shows the dialog without
							// tips.
							if ("newBinding".equals(qrcodeResponse.getState())) {
								showDialog(context, customerCode, qrcodeResponse, true);
							} else if ("oldBinding".equalsIgnoreCase(qrcodeResponse.getState())) {
								PublicUtil.showCustomToast(context, context.getString(R.string.binding_same));
							} else {
								showDialog(context, customerCode, qrcodeResponse, false);
							}
						} else if (QrcodeType.HTTP.toString().equals(resultCode.getType())) { // 超链接
							PublicUtil.openUrl(context, resultCode.getResult().getUrl());
						} else if (QrcodeType.TEXT.toString().equals(resultCode.getType())) { // 文本
							PublicUtil.showToast(context, resultCode.getResult().getText());
						}
					} else {
						PublicUtil.showErrorMsg((Activity)context, resultCode);
					}
				} catch (Exception e) {
					PublicUtil.showToastServerBusy();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// Logs the failure before the dialog is dismissed and the timeout toast is shown.
				LogUtils.e(TAG, throwable.getMessage());
				if (null != progressDialog) {
					progressDialog.dismiss();
		        }
				PublicUtil.showToastServerOvertime();
			}
		});
	}
}
