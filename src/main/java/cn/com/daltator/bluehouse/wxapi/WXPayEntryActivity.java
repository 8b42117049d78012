/*
 * Receives WeChat SDK callbacks for this activity and turns a payment response into either a
 * return to the recharge screen or an app-local "PAY_SUCCESS" broadcast, then closes itself.
 * onCreate and onNewIntent both hand the current intent to the api, which calls back into onResp.
 * The api is created only in onCreate, so onNewIntent relies on it already existing.
 */
package cn.com.daltator.bluehouse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.RechargeBalanceActivity;
import cn.com.daltator.bluehouse.manager.ActivityManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信 app 回调
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		ActivityManager manager = ActivityManager.getInstance();
  		manager.pushOneActivity(this);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent dispatches the delivered result to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest delivery.
		setIntent(intent);
        api.handleIntent(intent, this);
	}



	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		String payType = getString(R.string.pay_online_wechat);
		String errorMsg = null;
		
		String payresult = null;
		// Code 0 means success, -2 user cancel, -4 authorization denied; any other code is
		// reported as a network failure message.
		switch (resp.errCode) {
			case 0: // 成功
				// In recharge mode a success skips the broadcast and opens RechargeBalanceActivity
				// with showtoast set to true.
				if (ClientStateManager.isRecharge(this)) {
					intent.setClass(this,RechargeBalanceActivity.class);
					intent.putExtra("showtoast", true);
					startActivity(intent);
					finish();
					return;
				}
				payresult = "success";
				break;
			case -2: // 用户取消
				payresult = "error";
				errorMsg = getString(R.string.pay_online_wechat_user_cancle);
				break;
			case -4: // 鉴权失败
				payresult = "error";
				errorMsg = getString(R.string.pay_online_wechat_refuse);
				break;
			default:
				payresult = "error";
				errorMsg = getString(R.string.pay_online_pay_fail_net);
				break;
		}

		// The action stays "PAY_SUCCESS" even on failure, so receivers must check payResult
		// ("success" or "error"). On success errorMsg is null, and setPackage keeps delivery
		// inside this app.
		Intent mIntent = new Intent("PAY_SUCCESS");
		mIntent.setPackage(getPackageName());
		mIntent.putExtra("payResult", payresult);
		mIntent.putExtra("payType", payType);
		mIntent.putExtra("errorMsg", errorMsg);

		sendBroadcast(mIntent);
		finish();
	}
	
}
