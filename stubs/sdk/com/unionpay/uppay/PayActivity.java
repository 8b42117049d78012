// Stand-in for the UnionPay pay screen: returns at once the answer UPPayAssistEx.startPay put in
// its intent (pay_result, and result_data when paid).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtras(getIntent()));
		finish();
	}
}
