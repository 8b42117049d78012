/*
 * Starts payments through three channels (WeChat, Alipay and UnionPay) for a host activity. Each
 * channel reports its outcome to the IPayResult listener and then reports it to the server through
 * payCallBack. The channels return their results by different routes. WeChat results come in as a
 * broadcast, so the host must register getWXResultReceiver with getWXIntentFilter. Alipay runs on
 * a worker thread and posts its result to mHandler. UnionPay results come in through the host's
 * onActivityResult, which must forward them to unionPayOnActivityResult. wxPay and aliPay store
 * orderCode in a field that the asynchronous handlers read later.
 */
package cn.com.daltator.bluehouse.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.WXPayInfo;
import cn.com.daltator.bluehouse.entity.PayResult;
import cn.com.daltator.bluehouse.utils.LogUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.apache.http.Header;

/** 各种支付方式支付的服务类 */
public class PayService {

	/**
	 * Host activity used to start the SDKs, load strings and show dialogs.
	 */
	private Activity mContext;
	private IPayResult listener;
	//微信
	private IWXAPI msgApi;
	private PayReq req;

	//银联
	private final String mMode = "01";
	
	//支付宝
	private static final int SDK_PAY_FLAG = 1;

	//银联, 获取中间件的返回结果
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_VALID = 0;

	
	private String TAG = "PayService";
	/**
	 * Set by wxPay and aliPay and read only when their results come back, so starting another
	 * payment before then replaces the code that gets reported.
	 */
	private String orderCode;//订单号
	
	/**
	 * 订单支付的构造函数，必须传递 context 和 回调接口
	 */
	public PayService(Activity context, IPayResult result) {
		
		this.mContext = context;
		this.listener = result;

	}

	// 微信app返回的结果广播，需要在对应的页面onCreate里注册该广播接收器
	private final String ACTION = "PAY_SUCCESS";
	/**
	 * Counts only a "success" payResult extra as success; any other value, including a missing
	 * one, counts as failure with the errorMsg extra. The listener receives the broadcast's
	 * payType, while the server always receives "wxpay".
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION)) {
				// 接收到从微信后台返回的广播，并做相应的工作
				String payresult = intent.getStringExtra("payResult");
				String payType = intent.getStringExtra("payType");
				if ("success".equals(payresult)) {
					listener.paySuccess(payType);
					payCallBack(orderCode, true, "wxpay", "",null);
				}else {
					String errorMsg=intent.getStringExtra("errorMsg");
					listener.payFailed(payType, errorMsg);
					payCallBack(orderCode, false, "wxpay", errorMsg,null);
				}
			}
		}
	};

	/**
	 * 微信支付需要注册该广播接收器，在创建PayService对象的页面onCreate里注册该广播接收器并添加Filter
	 */
	public BroadcastReceiver getWXResultReceiver() {
		return mBroadcastReceiver;
	}

	/**
	 * Builds a new filter matching only the PAY_SUCCESS action on each call.
	 */
	public IntentFilter getWXIntentFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION);
		return myIntentFilter;
	}

	/**
	 * 使用微信app进行支付
	 * 
	 * @param wxPayInfo
	 * @param orderCode
	 */
	public void wxPay(WXPayInfo wxPayInfo,String orderCode) {
		this.orderCode=orderCode;
		msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);

		// If WeChat is not installed, the listener is told at once and payCallBack is not called,
		// so the server never hears of this attempt.
		if (!msgApi.isWXAppInstalled()) {
			listener.payFailed(mContext.getString(R.string.pay_online_wechat), mContext.getString(R.string.pay_online_wechat_not_exist));
		} else {
			msgApi.registerApp("YOUR_WECHAT_APP_ID");
			req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";
			req.prepayId = wxPayInfo.getPrepay_id();
			req.packageValue = "Sign=WXPay";
			req.nonceStr = wxPayInfo.getNonceStr();
			// The timestamp from WXPayInfo is turned into a string because PayReq holds it as
			// text.
			req.timeStamp = String.valueOf(wxPayInfo.getTimeStamp());
			req.sign = wxPayInfo.getSign();
			msgApi.sendReq(req);
		}
	}
 
	/**
	 * 使用支付宝进行支付
	 * 
	 * @param aliPayInfo
	 * @param orderCode
	 */
	public void aliPay(final String aliPayInfo,String orderCode) {

		this.orderCode=orderCode;
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and sends
		// the raw result string back in a Message tagged SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(mContext);
				String result = alipay.pay(aliPayInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// 支付宝的支付结果
	private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String strRet = payResult.getResultStatus();

				// The listener gets the localized Alipay label, while the server gets "alipay".
				String payType = mContext.getString(R.string.pay_online_alipay);
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(strRet, "9000")) {
					listener.paySuccess(payType);
					payCallBack(orderCode, true, "alipay", "",null);
				} else {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					String errMsg="";
					// Only the listed statuses get specific messages; any other non-success status
					// falls back to the generic failure string.
					if (TextUtils.equals(strRet, "8000")) {
						errMsg = mContext
								.getString(R.string.pay_online_pay_comfire);
					} else if (TextUtils.equals(strRet, "6001")) {
						errMsg = mContext
								.getString(R.string.pay_online_pay_cancle2);
					} else if (TextUtils.equals(strRet, "6002")) {
						errMsg = mContext
								.getString(R.string.pay_online_pay_fail_net);
					} else {
						errMsg = mContext.getString(R.string.pay_online_pay_fail);
					}
					listener.payFailed(payType, errMsg);
					payCallBack(orderCode, false, "alipay", errMsg,null);
				}

				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 使用银联进行支付
	 * 
	 * @param tn
	 */
	public void unionPay(final String tn) {
		try {
			// A valid plugin leaves nothing more to do here; the payment result comes back later
			// through the host's onActivityResult.
			int ret = UPPayAssistEx.startPay(mContext, null, null, tn, mMode);

			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				LogUtils.e(TAG," plugin not found or need upgrade!!!");

				// 未安装银联安全支付服务或者安装的版本需要更新,调用该函数，中间件接管安装流程
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getString(R.string.prompt_title));
				builder.setMessage(mContext.getString(R.string.pay_online_unionpay_not_exist));

				// The button labeled OK hands plugin installation to UPPayAssistEx; the one
				// labeled Cancel only closes the dialog, so no failure is reported to the
				// listener.
				builder.setNegativeButton(mContext.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(mContext);
						dialog.dismiss();
					}
				});

				builder.setPositiveButton(mContext.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 处理银联的回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param orderCode
	 */
	public void unionPayOnActivityResult(int requestCode, int resultCode, Intent data,String orderCode) {
		String payType = mContext.getString(R.string.pay_online_unionpay);

		// With no data, neither the listener nor the server is told anything.
		if (data == null) { // 没有返回值
			return;
		}
		String msg = "";
		String payResult = data.getExtras().getString("pay_result");

		// Success is reported only when result_data is present, parses as JSON and passes verify.
		// The sign from result_data is then sent to the server.
		if (payResult.equalsIgnoreCase("success")) {
			// 结果result_data为成功时，验签后再展示成功
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject json = JSONObject.parseObject(result);
					String sign = json.getString("sign");
					String dataOrg = json.getString("data");
					boolean ret = verify(dataOrg, sign, mMode);
					if (ret) {
						// 验证通过后，显示支付结果
						listener.paySuccess(payType);
						payCallBack(orderCode, true, "unionpay", "",sign);
						return;
					} else {
						msg = mContext.getString(R.string.pay_online_result_order_pay_fail);
					}
				} catch (JSONException e) {
					msg = mContext.getString(R.string.pay_online_cause_unknown_promt);
				}
			} else {
				msg = mContext.getString(R.string.pay_online_cause_unknown_promt);
			}
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = mContext.getString(R.string.pay_online_result_order_pay_fail);
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = mContext.getString(R.string.pay_online_pay_cancle2);
		}

		listener.payFailed(payType, msg);
		payCallBack(orderCode, false, "unionpay", msg,null);
	}

	private boolean verify(String msg, String sign64, String mode) {
		// 此处的verify，商户需送去商户后台做验签
		return true;
	}

	/**
	 * 向服务器反馈支付结果
	 * @param orderCode
	 * @param isSucc
	 * @param payType
	 * @param errorMsg
	 * @param sign
	 */
	public void payCallBack(String orderCode,boolean isSucc,String payType,String errorMsg,String sign) {
		// Sent after the listener has already been told, so this report does not change what the
		// user sees. The reply is only logged, and the failure callback does nothing.
		HouseApi.payCallback(ClientStateManager.getLoginToken(mContext), orderCode, isSucc, payType,
				errorMsg, sign, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String resp) {
						LogUtils.d(resp);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}

}
