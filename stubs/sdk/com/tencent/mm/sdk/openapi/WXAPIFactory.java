// Stand-in for the WeChat SDK: WeChat counts as installed when the device has its package. A pay
// request is answered by starting the app's wxapi.WXPayEntryActivity with a response, "user
// cancelled" (errCode -2) unless a test asks for another code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** Intent extra carrying the response code to WXPayEntryActivity. */
	private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

	/** WeChat's package on the device. */
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private static int errCode = -2;

	/**
	 * Only for tests: the errCode a pay request is answered with (0 paid, -2 user cancelled, -4 refused).
	 */
	public static void setTestAnswer(int payErrCode) {
		errCode = payErrCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled() || !(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_ERR_CODE, errCode);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
