/*
 * Runs one of three order actions for a given order code. changeOrderState records the action and
 * asks for confirmation, post sends the matching HouseApi request with the login token, and
 * stateHandler turns the reply into a toast. All three steps share the type field, so the reply is
 * judged by the action from the latest changeOrderState call. setListener must be called before a
 * successful reply, because doPost is invoked without a null check.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.view.CommonAlertDialog;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 订单状态操作：确认收货、取消订单、删除订单。先弹框确认，再请求服务器，
 * 成功后提示并回调listener.doPost()，由调用方刷新界面。
 */
public class OrderStateManager {

	private String TAG = "OrderStateManager";
	private Activity main;
	private CommonProgressDialog progressDialog;
	private OrderStateManagerListener listener;
	private StateType type;

	public OrderStateManager(Activity main, CommonProgressDialog progressDialog) {
		this.main = main;
		this.progressDialog = progressDialog;
	}

	/**
	 * Returns this so construction and listener setting can be chained.
	 */
	public OrderStateManager setListener(OrderStateManagerListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 弹出确认框，确定后修改订单状态
	 */
	public void changeOrderState(final String outerCode, final StateType type) {
		this.type = type;
		int msgId;
		if (StateType.RECEIVE.equals(type)) {
			msgId = R.string.order_receive_sure;
		} else if (StateType.CANCEL.equals(type)) {
			msgId = R.string.order_cancel_sure;
		} else {
			msgId = R.string.order_delete_sure;
		}
		// 取消放在positive位置，确定放在negative位置（与应用其它对话框一致）
		new CommonAlertDialog.Builder(main)
				.setMessage(main.getString(msgId))
				.setTxtGravity(Gravity.CENTER)
				.setPositiveButton(R.string.btn_cancel, null)
				.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only this button sends the request; the other button has no listener and
						// just closes the dialog.
						post(outerCode);
					}
				}).show();
	}

	private void post(String outerCode) {
		// The token is read at confirmation time, not when the dialog was opened.
		String token = ClientStateManager.getLoginToken(main);
		progressDialog.show();
		if (StateType.RECEIVE.equals(type)) {
			// orderDetailId为空表示整单确认收货
			HouseApi.confirmGoods(token, outerCode, "", stateHandler);
		} else if (StateType.CANCEL.equals(type)) {
			HouseApi.cancel(token, outerCode, stateHandler);
		} else {
			HouseApi.deleteOrder(token, outerCode, stateHandler);
		}
	}

	AsyncHttpResponseHandler stateHandler = new TextHttpResponseHandler("UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, type + " result = " + responseString);
			progressDialog.dismiss();
			try {
				ResultBase result = JSON.parseObject(responseString, ResultBase.class);
				// Code 0 means success; other codes show the server's error through
				// PublicUtil.showErrorMsg.
				if (result.getResponseCode() == 0) {
					int msgId;
					if (StateType.RECEIVE.equals(type)) {
						msgId = R.string.order_receive_success;
					} else if (StateType.CANCEL.equals(type)) {
						msgId = R.string.order_cancel_success;
					} else {
						msgId = R.string.order_delete_success;
					}
					PublicUtil.showToast(main.getString(msgId));
					listener.doPost();
				} else {
					PublicUtil.showErrorMsg(main, result);
				}
			} catch (Exception e) {
				// Parse failures, a null result and any exception thrown by doPost all end in the
				// server-busy toast.
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			progressDialog.dismiss();
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * 操作类型：确认收货、取消订单、删除订单
	 */
	public enum StateType {
		RECEIVE, CANCEL, DELETE
	}

	/**
	 * 操作成功后的回调
	 */
	public interface OrderStateManagerListener {
		void doPost();
	}
}
