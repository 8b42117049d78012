/*
 * Takes a phone number and asks the server to text a verification code for either registration or
 * password reset. The "type" extra chooses between them and defaults to register; the "phone"
 * extra can prefill the field. sendMsg checks for exactly 11 characters and a connection, then
 * calls getVailCode. On success, sendSuccess opens ResetPswActivity or RegisterActivity with the
 * phone number. The send button's clickable state guards against double sending: it is turned off
 * on each tap and turned back on by every exit path of sendMsg and both handler callbacks. When
 * the child screen returns RESULT_OK, this screen finishes as well.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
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

/**
 * 
 * @Description: 获取验证码
 */
public class InputPhoneActivity extends Activity {
	private InputPhoneActivity main;
	private ClearEditText etPhone;
	private Button btnRegist;
	private TextView txtTitle;
	private TextView txtContent;
	private CommonProgressDialog progressDialog;
	private String phone;
	/**
	 * A missing or unrecognised type is replaced with register in init.
	 */
	private VailCodeType type;

	private String TAG = "InputPhoneActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputphone);
		main = this;
		// Adds this screen to the shared activity stack.
		ActivityManager.getInstance().pushOneActivity(this);
		init();
	}

	private void init() {
		setBackAction();
		if (getIntent() == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			PublicUtil.showToast(getString(R.string.no_data));
		}

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtContent = (TextView) findViewById(R.id.input_phone_content);
		etPhone = (ClearEditText) findViewById(R.id.regist_user_edit);
		// Input is capped at 11 characters; typing beyond that triggers outOfLengthShow, which
		// shows the phone-format toast.
		etPhone.setMaxLength(11);
		progressDialog = new CommonProgressDialog(this);
		btnRegist = (Button) findViewById(R.id.regist_btn);
		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turned off before sending so repeated taps do not start a second request while
				// one is pending.
				btnRegist.setClickable(false);
				sendMsg();
			}
		});
		// 填充手机号码
		phone = getIntent().getStringExtra("phone");
		type = (VailCodeType) getIntent().getSerializableExtra("type");
		// The extra is used only when isPhone accepts it; otherwise the field starts empty.
		if (phone != null && PublicUtil.isPhone(phone)) {
			etPhone.setText(phone);
			etPhone.setSelection(phone.length());
		}
		// 设置title
		if (VailCodeType.modifyPwd.equals(type)) {
			txtTitle.setText(getString(R.string.title_reset_pwd));
			// Only reset mode changes the content text; register mode keeps the layout's default
			// text.
			txtContent.setText(getString(R.string.login_register_phone));
		} else {
			type = VailCodeType.register;
			txtTitle.setText(getString(R.string.title_register));
		}

		etPhone.setCallBack(new CommonEditTextCallBack() {
			@Override
			public void afterTextChanged(Editable s) {
				// 改变按钮状态
				checkButton();
			}

			@Override
			public void outOfLengthShow(Context context, int maxLen) {
				// 输入内容超越最大长度时，给出提示信息
				PublicUtil.showToast(main
						.getString(R.string.login_check_phone));
			}

		});

		checkButton();
	}

	/**
	 * 改变按钮状态
	 */
	private void checkButton() {
		// Any non-empty input enables the button; the exact length is checked later in sendMsg.
		if (etPhone.getText().toString().trim().length() > 0) {
			btnRegist.setBackgroundResource(R.drawable.btn_blue_shape);
			btnRegist.setClickable(true);
		} else {
			btnRegist.setBackgroundResource(R.drawable.btn_blue_shape_disable);
			btnRegist.setClickable(false);
		}
	}

	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputPhoneActivity.this.setResult(Activity.RESULT_CANCELED,
						null);
				InputPhoneActivity.this.finish();
			}
		});
	}

	public void sendMsg() {
		phone = etPhone.getText().toString().trim();
		// Exactly 11 characters are required, so a 10-character entry is rejected with a toast and
		// the button is re-enabled.
		if (phone.length() != 11) {
			PublicUtil.showToast(getString(R.string.login_check_phone));
			btnRegist.setClickable(true);
			return;
		}
		if (!PublicUtil.hasInternet(main)) {
			PublicUtil.showToastNoInternet();
			btnRegist.setClickable(true);
			return;
		}
		if (progressDialog != null)
			progressDialog.show();
		// The server reply is handled by vailCodeHandler.
		HouseApi.getVailCode(phone, type, vailCodeHandler);
	}

	AsyncHttpResponseHandler vailCodeHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			btnRegist.setClickable(true);
			LogUtils.d(TAG, "response result = " + responseString);
			if (progressDialog != null)
				progressDialog.dismiss();
			try {
				ResultVailCode vailCodeResult = JSON.parseObject(responseString,
						ResultVailCode.class);
				// Response code 0 means the code was sent and moves on to the next screen; other
				// codes are shown as error messages.
				if (vailCodeResult.getResponseCode() == 0) {
					sendSuccess();
				} else {
					PublicUtil.showErrorMsg(main, vailCodeResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			btnRegist.setClickable(true);
			LogUtils.e(TAG, throwable.getMessage());
			if (progressDialog != null)
				progressDialog.dismiss();
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * 发送成功跳转
	 */
	@SuppressWarnings("rawtypes")
	public void sendSuccess() {
		Class target;
		// Reset mode goes to ResetPswActivity; every other type goes to RegisterActivity.
		if (VailCodeType.modifyPwd == type) {
			target = ResetPswActivity.class;
		} else {
			target = RegisterActivity.class;
		}
		Intent intent = new Intent(this, target);
		intent.putExtra("phone", phone);
		// onActivityResult switches only on the result code, so request code 0 is not checked
		// there.
		startActivityForResult(intent, 0);
		PublicUtil.showToast(getString(R.string.login_send_sms_success));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with RESULT_CANCELED. The method returns false for every key,
		// including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result leaves this screen open so the user can send
		// again.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (VailCodeType.register == type) {
				// In register mode the child's data is passed to the caller. In reset mode the
				// caller receives RESULT_CANCELED instead.
				setResult(Activity.RESULT_OK, data);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog when the screen leaves the foreground; the pending handler still
		// re-enables the button when the reply arrives.
		if (progressDialog != null)
			progressDialog.dismiss();
		MobclickAgent.onPageEnd(TAG);
	}
}
