/*
 * Lets a user with a known phone number set a new password using an SMS verification code.
 * onCreate reads the phone from the launching intent and wires the three input fields so that
 * every text change re-runs checkButton. The resend button calls getVailCode through sendMsg, and
 * the submit button validates the input and calls ssoResetPwd. Both requests share one progress
 * dialog and answer through the handler fields at the bottom. A successful reset ends the screen
 * with RESULT_OK through back.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.ResultVailCode;
import cn.com.daltator.bluehouse.api.model.VailCodeType;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.callback.CommonEditTextCallBack;
import cn.com.daltator.lib.view.ClearEditText;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 修改密码
 */
public class ResetPswActivity extends Activity {

	private String TAG = "ResetPswActivity";

	private ResetPswActivity main;
	private Button btnYzm;
	private Button btnSubmit;
	private ClearEditText etYzm;
	private ClearEditText etPassword;
	private ClearEditText etCoPassword;
	private String phone;
	private TimeCount time;
	private CommonProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_reset);

		ActivityManager.getInstance().pushOneActivity(this);
		main = this;

		// Runs before any view lookup. If the phone is rejected it calls finish, but that does not
		// return from onCreate, so the rest of the setup below still runs.
		getPhone();

		btnYzm = (Button) findViewById(R.id.reset_yzm_btn);
		btnSubmit = (Button) findViewById(R.id.submit_btn);
		// The timer runs 60000 ms in total with a tick every 1000 ms. The same instance is started
		// on entry and again after each accepted code request.
		time = new TimeCount(60000, 1000);

		etYzm = (ClearEditText) findViewById(R.id.reset_yzm_edit);
		etPassword = (ClearEditText) findViewById(R.id.reset_password);
		// Typing past 20 characters triggers outOfLengthShow below, which shows the password rule
		// toast.
		etPassword.setMaxLength(20);
		etCoPassword = (ClearEditText) findViewById(R.id.reset_confirm_password);
		etCoPassword.setMaxLength(20);

		progressDialog = new CommonProgressDialog(this);

		etYzm.setCallBack(new CommonEditTextCallBack() {
			@Override
			public void afterTextChanged(Editable s) {
				checkButton();
			}
		});

		etPassword.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void outOfLengthShow(Context context, int maxLength) {
				PublicUtil.showToast(getString(R.string.register_right_pwd));
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkButton();
			}
		});

		etCoPassword.setCallBack(new CommonEditTextCallBack() {
			@Override
			public void outOfLengthShow(Context context, int maxLength) {
				PublicUtil.showToast(getString(R.string.register_right_pwd));
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkButton();
			}
		});

		btnYzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(phone);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// 最初默认不可用
		checkButton();
		// Starting the countdown on entry keeps the resend button unclickable for the first 60
		// seconds, until onFinish re-enables it.
		time.start();
		setBackAction();
	}

	/**
	 * Enables submit only when all three fields are non-empty. Only the code is trimmed, so a code
	 * of spaces counts as empty while a password of spaces does not. Length and match checks are
	 * left to submit.
	 */
	public void checkButton() {
		if (etYzm.getText().toString().trim().length() > 0
				&& etPassword.getText().toString().length() > 0
				&& etCoPassword.getText().toString().length() > 0) {
			btnSubmit.setBackgroundResource(R.drawable.btn_blue_shape);
			btnSubmit.setClickable(true);
		} else {
			btnSubmit.setBackgroundResource(R.drawable.btn_blue_shape_disable);
			btnSubmit.setClickable(false);
		}
	}

	public void getPhone() {
		if (getIntent() != null)
			phone = getIntent().getStringExtra("phone");
		// A phone number is accepted only at exactly 11 characters. Anything else, including a
		// missing extra, cancels the screen.
		if (phone == null || phone.length() != 11) {
			PublicUtil.showToast(getString(R.string.register_get_phone_fail));
			back(RESULT_CANCELED);
		}
	}

	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(RESULT_CANCELED);
			}
		});
	}

	private void submit() {
		if (StringUtils.isEmpty(phone) || !(phone.length() == 11)) {
			PublicUtil.showToast(getString(R.string.login_phone_hint));
			back(RESULT_CANCELED);
			return;
		}

		String vailCode = etYzm.getText().toString().trim();
		String newPassword = etPassword.getText().toString();
		String coPassword = etCoPassword.getText().toString();
		// Passwords shorter than 6 characters are rejected before the match check. For example, a
		// 5-character password gets the rule toast even if both fields agree. The upper bound of
		// 20 comes from setMaxLength.
		if (newPassword.length() < 6) {
			PublicUtil.showToast(getString(R.string.register_right_pwd));
			return;
		}

		if (!newPassword.equals(coPassword)) {
			PublicUtil.showToast(getString(R.string.register_same_pwd));
		} else {
			if (!PublicUtil.hasInternet(this)) {
				PublicUtil.showMessageNoInternet(main);
			} else {
				if (progressDialog != null) {
					progressDialog.show();
				}
				HouseApi.ssoResetPwd(phone, vailCode, newPassword,
						resetPwdHandler);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(RESULT_CANCELED);
		}
		return false;
	}

	/**
	 * Shared exit path: only RESULT_OK shows the success toast, and the result is set with no data
	 * intent before finishing.
	 */
	public void back(int result) {
		if (result == RESULT_OK) {
			PublicUtil.showToast(getString(R.string.reset_success));
		}
		setResult(result, null);
		finish();
	}

	private void sendMsg(String phone) {

		if (StringUtils.isEmpty(phone) || !(phone.length() == 11)) {
			PublicUtil.showToast(getString(R.string.login_phone_hint));
			back(RESULT_CANCELED);
			return;
		}

		if (!PublicUtil.hasInternet(this)) {
			PublicUtil.showMessageNoInternet(main);
		} else {
			if (progressDialog != null) {
				progressDialog.show();
			}
			// Requests a code of type modifyPwd for this phone. The countdown restarts only when
			// the server accepts, in vailCodeHandler.
			HouseApi.getVailCode(phone, VailCodeType.modifyPwd, vailCodeHandler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// The countdown stops with the screen, so it no longer ticks on the finished activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}

	/**
	 * Drives the resend button label. Each tick keeps the button unclickable and shows the whole
	 * seconds left; onFinish restores the retry text and makes it clickable.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnYzm.setText(getString(R.string.register_check_again));
			btnYzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnYzm.setClickable(false);
			// Integer division drops the remainder, so 45300 ms left shows (45) followed by the
			// seconds label.
			btnYzm.setText("(" + millisUntilFinished / 1000 + ")"
					+ getString(R.string.register_second));
		}
	}

	// 修改密码
	AsyncHttpResponseHandler resetPwdHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "ssoResetPwd result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				// The body is parsed as ResultVailCode, but only the base response code is read.
				// Code 0 closes the screen with RESULT_OK; any other code is shown through
				// showErrorMsg.
				ResultBase baseResult = JSON.parseObject(responseString,
						ResultVailCode.class);
				if (baseResult.getResponseCode() == 0) {
					back(RESULT_OK);
				} else {
					PublicUtil.showErrorMsg(main, baseResult);
				}
			} catch (Exception e) {
				// Any exception while parsing or reading the result, such as malformed JSON, ends
				// in the server-busy toast and leaves the screen open.
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LogUtils.e(TAG, throwable.getMessage());
			PublicUtil.showToastServerOvertime();
		}
	};

	// 获取验证码
	AsyncHttpResponseHandler vailCodeHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "getVailCode result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultVailCode vailCodeResult = JSON.parseObject(
						responseString, ResultVailCode.class);
				if (vailCodeResult.getResponseCode() == 0) {
					PublicUtil
							.showToast(getString(R.string.login_send_sms_success));
					// Restarting the countdown here locks the resend button again for 60 seconds
					// after each accepted request.
					time.start();
				} else {
					PublicUtil.showErrorMsg(main, vailCodeResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
				// If the reply cannot be parsed, the button is made clickable and the countdown
				// cancelled so the user can ask again at once. Otherwise onTick would keep locking
				// it.
				btnYzm.setClickable(true);
				time.cancel();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LogUtils.e(TAG, throwable.getMessage());
			PublicUtil.showToastServerOvertime();
		}
	};

}
