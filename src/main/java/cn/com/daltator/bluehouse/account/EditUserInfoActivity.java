/*
 * Lets the user change their nickname and returns RESULT_OK to the caller once the server accepts
 * it. The starting value comes from the static AccountFragment.user. A text watcher enables the
 * submit text only when the trimmed input has at least 2 characters and differs from that value.
 * updateUserInfo sends the token and the new name, and updateUserHandler shows the outcome. The
 * back arrow returns RESULT_CANCELED.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultBase;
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
 * @Description: 编辑用户信息
 * @File: EditUserInfoActivity.java
 * @Package cn.com.daltator.bluehouse.account
 * 
 */
public class EditUserInfoActivity extends Activity {
	/**
	 * Holds this activity as the Context used inside the anonymous listeners and handlers.
	 */
	private EditUserInfoActivity main;
	private CommonProgressDialog progressDialog;
	private TextView txtSubmit;
	private ClearEditText edNickName;
	/**
	 * Stays null when no user is cached; then any input of 2 or more characters enables submit.
	 */
	private String oldNickName;

	private String TAG = "EditUserInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);
		main = this;
		if (AccountFragment.user != null
				&& AccountFragment.user.getNickName() != null) {
			oldNickName = AccountFragment.user.getNickName();
		}
		setBackAction();

		progressDialog = new CommonProgressDialog(main);

		txtSubmit = (TextView) findViewById(R.id.txt_submit);
		txtSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});
		// Starts disabled. Setting the old name below fires the watcher, and an unchanged name
		// keeps submit disabled.
		txtSubmit.setClickable(false);

		edNickName = (ClearEditText) findViewById(R.id.ed_nickname);
		edNickName.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);

				// Input is trimmed before both checks. For example, "Al " becomes "Al", which has
				// length 2 and is enabled if it differs from the old name; "A" is disabled.
				if (s.toString().trim().length() < 2
						|| s.toString().trim().equals(oldNickName)) {
					txtSubmit.setTextColor(getResources().getColor(
							R.color.text_disable_gray));
					txtSubmit.setClickable(false);
				} else {
					txtSubmit.setTextColor(getResources().getColor(
							R.color.white));
					txtSubmit.setClickable(true);
				}
			}

		});
		if (!StringUtils.isEmpty(oldNickName)) {
			edNickName.setText(oldNickName);
			// Puts the caret after the prefilled name.
			edNickName.setSelection(edNickName.length());
		}
	}

	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditUserInfoActivity.this.setResult(Activity.RESULT_CANCELED);
				EditUserInfoActivity.this.finish();
			}
		});
	}

	private void updateUserInfo() {
		String token = ClientStateManager.getLoginToken(main);
		String nickName = edNickName.getText().toString().trim();
		// check 是否处于登录状态
		if (StringUtils.isEmpty(token) || nickName == null) {
			return;
		}
		if (progressDialog != null)
			progressDialog.show();
		HouseApi.updateUserInfo(token, nickName, updateUserHandler);

	}

	AsyncHttpResponseHandler updateUserHandler = new TextHttpResponseHandler(
			"UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "updateUserInfo result = " + responseString);
			if (progressDialog != null)
				progressDialog.dismiss();
			try {
				ResultBase baseResult = JSON.parseObject(responseString,
						ResultBase.class);
				// Only response code 0 is success; the caller then gets RESULT_OK with no data
				// intent and this screen closes.
				if (baseResult.getResponseCode() == 0) {
					PublicUtil.showToast(getString(R.string.save_success));
					setResult(RESULT_OK, null);
					finish();
				} else {
					PublicUtil.showErrorMsg(main, baseResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			if (progressDialog != null)
				progressDialog.dismiss();
			// Every failure callback is reported as a server timeout.
			PublicUtil.showToastServerOvertime();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog when the screen leaves the foreground, even if the request has not
		// finished.
		if (progressDialog != null)
			progressDialog.dismiss();
		MobclickAgent.onPageEnd(TAG);

	}

}
