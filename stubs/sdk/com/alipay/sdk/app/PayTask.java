// Stand-in for the Alipay SDK: every payment answers "user cancelled" (status 6001) unless a test
// sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String resultStatus = "6001";

	/** Only for tests: the resultStatus later payments answer with, e.g. "9000" for paid. */
	public static void setTestResultStatus(String status) {
		resultStatus = status;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		String memo = "6001".equals(resultStatus) ? "用户取消" : "";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
	}
}
