/*
 * Runs a password-change form with current, new and confirm fields. A text callback on each field
 * re-checks that all three are non-empty and then enables or greys out the submit text. submit
 * checks length and match locally, shows a progress dialog, and sends the login token with the old
 * and new passwords through HouseApi.ssoModifyPwd. passwordHandler reads the reply as a
 * ResultBase: code 0 toasts success and closes the screen, and any other code shows the server's
 * error. The lifecycle methods pair analytics page tracking and dismiss the dialog when the screen
 * pauses.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultBase;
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

public class ChangePswActivity extends Activity {
	private String TAG = ChangePswActivity.class.getSimpleName();
	private ChangePswActivity main;
	private ClearEditText etCurPassword;
	private ClearEditText etNewPassword;
	private ClearEditText etConPassword;
	private TextView txtSubmit;
	private CommonProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_set_change_psw);

		main = this;
		ActivityManager.getInstance().pushOneActivity(main);
		
		etCurPassword = (ClearEditText) findViewById(R.id.current_password);
		etNewPassword = (ClearEditText) findViewById(R.id.new_password);
		// Only the new and confirm fields get the 20-character cap. Their callbacks override
		// outOfLengthShow to toast the password rule, and the current-password field has no cap.
		etNewPassword.setMaxLength(20);
		etConPassword = (ClearEditText) findViewById(R.id.confirm_password);
		etConPassword.setMaxLength(20);
		progressDialog = new CommonProgressDialog(main);

		txtSubmit = (TextView) findViewById(R.id.txt_submit);

		setBackAction();

		txtSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				submit();
			}
		});

		// View.setOnClickListener makes a view clickable, so this call must come after it or
		// submit would start enabled before any text is typed.
		txtSubmit.setClickable(false);

		// The same all-non-empty check is repeated in each field's callback, so an edit in any
		// field re-evaluates the button. For example, current "a", new "" and confirm "b" leaves
		// it grey and unclickable.
		etCurPassword.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String curPsw = etCurPassword.getText().toString();
				String newPsw = etNewPassword.getText().toString();
				String conPsw = etConPassword.getText().toString();

				if (curPsw.length() > 0 && newPsw.length() > 0
						&& conPsw.length() > 0) {
					txtSubmit.setTextColor(getResources().getColor(
							R.color.text_white));
					txtSubmit.setClickable(true);
				} else {
					txtSubmit.setTextColor(getResources().getColor(
							R.color.text_disable_gray));
					txtSubmit.setClickable(false);
				}
			}

		});

		etNewPassword.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String curPsw = etCurPassword.getText().toString();
				String newPsw = etNewPassword.getText().toString();
				String conPsw = etConPassword.getText().toString();

				if (curPsw.length() > 0 && newPsw.length() > 0
						&& conPsw.length() > 0) {
					txtSubmit.setTextColor(getResources().getColor(
							R.color.text_white));
					txtSubmit.setClickable(true);
				} else {
					txtSubmit.setTextColor(getResources().getColor(
							R.color.text_disable_gray));
					txtSubmit.setClickable(false);
				}
			}

			@Override
			public void outOfLengthShow(Context context, int maxLength) {
				super.outOfLengthShow(context, maxLength);
				PublicUtil.showToast(getString(R.string.register_right_pwd));
			}

		});

		etConPassword.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String curPsw = etCurPassword.getText().toString();
				String newPsw = etNewPassword.getText().toString();
				String conPsw = etConPassword.getText().toString();

				if (curPsw.length() > 0 && newPsw.length() > 0
						&& conPsw.length() > 0) {
					txtSubmit.setTextColor(getResources().getColor(
							R.color.text_white));
					txtSubmit.setClickable(true);
				} else {
					txtSubmit.setTextColor(getResources().getColor(
							R.color.text_disable_gray));
					txtSubmit.setClickable(false);
				}
			}

			@Override
			public void outOfLengthShow(Context context, int maxLength) {
				super.outOfLengthShow(context, maxLength);
				PublicUtil.showToast(getString(R.string.register_right_pwd));
			}

		});
	}

	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}
		return false;
	}

	public void submit() { // 修改密码

		String cuPwd = etCurPassword.getText().toString();
		String newPwd = etNewPassword.getText().toString();
		String conPwd = etConPassword.getText().toString();

		// The new password is checked first, then the confirmation. For example, new "abc123" with
		// confirm "abc124" passes the length test but fails equals, so the confirm-error toast
		// shows. The current password is only required to be non-empty, through the button gating.
		if (newPwd.length() < 6) {
			PublicUtil.showToast(getString(R.string.change_error_newpsw));
		} else if (conPwd.length() < 6 || !newPwd.equals(conPwd)) {
			PublicUtil.showToast(getString(R.string.change_error_copsw));
		} else {
			String token = ClientStateManager.getLoginToken(main);

			// The dialog opened here is dismissed in both handler callbacks and again in onPause.
			if (progressDialog != null) {
				progressDialog.show();
			}

			HouseApi.ssoModifyPwd(token, cuPwd, newPwd, passwordHandler);
		}

	}

	/**
	 * A single handler instance lives on the activity and decodes response bodies as UTF-8 before
	 * the callbacks run.
	 */
	AsyncHttpResponseHandler passwordHandler = new TextHttpResponseHandler(
			"UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultBase baseResult = JSON.parseObject(responseString,
						ResultBase.class);
				// Response code 0 is the only success path, and only it closes the screen.
				if (baseResult.getResponseCode() == 0) {
					PublicUtil
							.showToast(getString(R.string.change_pwd_success));
					finish();
				} else {
					PublicUtil.showErrorMsg(main, baseResult);
				}
			} catch (Exception ex) {
				LogUtils.e(TAG, ex.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// A transport or HTTP failure shows the timeout toast regardless of the status code.
			LogUtils.e(TAG, throwable.getMessage());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			PublicUtil.showToastServerOvertime();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The page is tracked under TAG, matched by onPageEnd with the same name in onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the visible screen. A reply that
		// arrives later calls dismiss again.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		MobclickAgent.onPageEnd(TAG);
	}
}
