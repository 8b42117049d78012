// Stand-in for the UnionPay SDK: startPay opens the stand-in pay screen (uppay.PayActivity), which
// returns pay_result "cancel" to the calling activity unless a test sets another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	/** Request code of the result delivered to the calling activity's onActivityResult. */
	private static final int REQUEST_CODE = 10;

	private static String payResult = "cancel";

	/**
	 * Only for tests: the pay_result later payments answer with ("success", "fail" or "cancel");
	 * "success" also carries result_data {"sign":...,"data":...}.
	 */
	public static void setTestPayResult(String result) {
		payResult = result;
	}

	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		if (context instanceof Activity) {
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("pay_result", payResult);
			if ("success".equals(payResult)) {
				intent.putExtra("result_data", "{\"sign\":\"stand-in\",\"data\":\"tn=" + tn + "\"}");
			}
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		}
		return 0;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
