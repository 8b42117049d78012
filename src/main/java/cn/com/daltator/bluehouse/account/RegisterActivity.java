/*
 * Runs the sign-up screen for a phone number passed in the launching intent, collecting a
 * verification code, password, nickname and an optional avatar. A 60-second countdown starts at
 * creation and keeps the code button locked until it ends; tapping the button then requests a new
 * code through vailCodeHandler. Submit validates the fields and calls the register API, whose
 * handler stores the returned token and phone number. If an avatar bitmap was chosen in
 * onActivityResult, it is uploaded before the screen closes with RESULT_OK. The progress dialog
 * stays open across the register and upload calls and is closed by whichever callback ends the
 * flow.
 */
package cn.com.daltator.bluehouse.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultToken;
import cn.com.daltator.bluehouse.api.model.ResultVailCode;
import cn.com.daltator.bluehouse.api.model.VailCodeType;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.Constants;
import cn.com.daltator.bluehouse.utils.ImageUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.callback.CommonEditTextCallBack;
import cn.com.daltator.lib.utils.LibViewUtil;
import cn.com.daltator.lib.view.ClearEditText;
import cn.com.daltator.lib.view.CommonProgressDialog;
import cn.com.daltator.lib.view.TakePhotoPopView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 
* @ClassName: RegisterActivity
* @Description: 注册
*
 */
@SuppressLint("InflateParams")
public class RegisterActivity extends Activity {

	/**
	 * Serves as both the log tag and the analytics page name reported in onResume and onPause.
	 */
	private String TAG = "RegisterActivity";

	/**
	 * Holds the activity so anonymous listeners and HTTP handlers can pass it as a Context, where
	 * `this` would refer to the inner object.
	 */
	private RegisterActivity main; // 本身
	private View parentView;
	
	private RoundImageView imgView;
	private TakePhotoPopView takePhotoPop; // 获取头像模块

	/**
	 * Drives the locked state and label of btnYzm; it is started in onCreate and again after each
	 * successful code request.
	 */
	private TimeCount time; // 倒计时读秒类
	private Button btnSubmit;
	private Button btnYzm;
	private ClearEditText etPassword;
	private ClearEditText etCoPassword;
	private ClearEditText etUserName;
	private ClearEditText etYzm;

	private CommonProgressDialog progressDialog;
	/**
	 * Set only from the intent extra "phone"; getPhone, submit and sendMsg each reject it unless
	 * it has exactly 11 characters.
	 */
	private String phone;
	/**
	 * Avatar chosen in onActivityResult; registHandler uploads it after a successful registration
	 * only when it is non-null.
	 */
	private Bitmap bm;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.regist_content, null);
		setContentView(parentView);
		ActivityManager.getInstance().pushOneActivity(this);
		main = this;

		// Runs before the views are looked up so phone is set for the listeners below. A missing
		// or wrong-length number shows a toast and ends the screen with RESULT_CANCELED.
		getPhone();
		
		btnSubmit = (Button) findViewById(R.id.regist_user_btn);
		btnYzm = (Button) findViewById(R.id.regist_yzm_btn);
		etPassword = (ClearEditText) findViewById(R.id.regist_password_edit);
		// Both password fields are capped at 20 characters; their outOfLengthShow callbacks show
		// the same hint as the under-6 check, so accepted passwords are 6 to 20 characters long.
		etPassword.setMaxLength(20);
		etCoPassword = (ClearEditText) findViewById(R.id.confirm_password_edit);
		etCoPassword.setMaxLength(20);
		etUserName = (ClearEditText) findViewById(R.id.regist_nickname_edit);
		etYzm = (ClearEditText) findViewById(R.id.regist_yzm_edit);

		imgView = (RoundImageView) findViewById(R.id.photo_image);
		imgView.setBorderInsideColor(0xEEFFFFFF);
		imgView.setBorderOutsideColor(0xFFFFFF);
		
		progressDialog = new CommonProgressDialog(this);

		// 请求码依次为拍照和相册
		takePhotoPop = new TakePhotoPopView(main, 2, 3);
		
		// 60000 ms total with 1000 ms ticks; onTick shows millisUntilFinished / 1000 by integer
		// division, so 45500 ms remaining is shown as (45).
		time = new TimeCount(60 * 1000, 1000);
		
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				LibViewUtil.hideIM(v);
				if (takePhotoPop != null) {
					takePhotoPop.getPic(v);
				}

			}
		});

		btnYzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the phone from the intent; the user never types a number on this screen.
				sendMsg(phone);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断手机号是否合法
				if (phone == null || phone.length() != 11) {
					PublicUtil.showToast(getString(R.string.login_phone_hint));
					// An invalid number closes the whole screen instead of leaving the user on the
					// form, because the field cannot be edited here.
					back(RESULT_CANCELED);
					return;
				}

				String yzm = etYzm.getText().toString().trim();
				// 判断验证码是否合法
				if (StringUtils.isEmpty(yzm)) {
					// The toast text is looked up in the shared error map under the empty-code
					// key.
					PublicUtil.showToast(Constants.ERROR_MAP
							.get(Integer.valueOf(2100)));
					return;
				}
				
				String pass = etPassword.getText().toString();
				String copass = etCoPassword.getText().toString();
				// 判断两次输入的密码位数是否合法
				if (pass.length() < 6) {
					// Checked before the match test, so a short password gets this message even
					// when the two fields differ.
					PublicUtil.showToast(getString(R.string.register_right_pwd));
					return;
				}
				// 判断两次输入的密码是否相同
				if (!pass.equals(copass)) {
					PublicUtil.showToast(getString(R.string.register_same_pwd));
					return;
				}
				
				// Trimmed here, while checkButton tests the untrimmed text; a nickname of only
				// spaces enables the button but is sent as an empty string.
				String name = etUserName.getText().toString().trim();
				
				// 判断网络是否可用
				if (!PublicUtil.hasInternet(main)) {
					PublicUtil.showToastNoInternet(main);
					return;
				}
				
				// The dialog stays up until registHandler, or the avatar upload it starts,
				// dismisses it or the screen closes.
				if (progressDialog != null) {
					progressDialog.show();
				}

				// Asynchronous; the outcome arrives in registHandler.
				HouseApi.ssoRegist(phone,pass, yzm, name, registHandler);
			}
		});

		// Started immediately, so the code button stays unclickable for the first 60 seconds on
		// this screen.
		time.start();
		setBackAction();

		etYzm.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void afterTextChanged(Editable s) {
				// Every field's afterTextChanged re-runs checkButton, so the submit state follows
				// each edit.
				checkButton();
			}
		});

		etPassword.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void afterTextChanged(Editable s) {
				checkButton();
			}

			@Override
			public void outOfLengthShow(Context context, int maxLength) {
				PublicUtil.showToast(getString(R.string.register_right_pwd));
			}

		});


		etCoPassword.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void afterTextChanged(Editable s) {
				checkButton();
			}

			@Override
			public void outOfLengthShow(Context context, int maxLength) {
				PublicUtil.showToast(getString(R.string.register_right_pwd));
			}

		});


		etUserName.setCallBack(new CommonEditTextCallBack() {

			@Override
			public void afterTextChanged(Editable s) {
				checkButton();
			}
		});
		
		// Initial pass so the button starts disabled while all fields are empty.
		checkButton();
	}

	// 状态判断
	public void checkButton() {

		String yzm = etYzm.getText().toString().trim();
		String pass = etPassword.getText().toString();
		String copass = etCoPassword.getText().toString();
		String nike = etUserName.getText().toString();
		
		// Only checks that the fields are non-empty; the length, match and network rules are
		// enforced in the submit click. setClickable(false) makes taps on the greyed button do
		// nothing.
		if (yzm.length() > 0 && pass.length() > 0 && copass.length() > 0 && nike.length() > 0) {
			btnSubmit.setBackgroundResource(R.drawable.btn_blue_shape);
			btnSubmit.setClickable(true);
		} else {
			btnSubmit.setBackgroundResource(R.drawable.btn_blue_shape_disable);
			btnSubmit.setClickable(false);
		}
	}
	
	// 获取手机号
	public void getPhone() {
		if(getIntent() != null) {
			phone = getIntent().getStringExtra("phone");
		}
		// phone is still null when the intent has no "phone" extra, and it is caught by this
		// check.
		if (phone == null || phone.length() != 11) {
			PublicUtil.showToast(getString(R.string.register_get_phone_fail));
			back(RESULT_CANCELED);
			return;
		}
	}

	/**
	 * 设置回退事件
	 */
	private void setBackAction() {
		ImageView backAction = (ImageView) this.findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(RESULT_CANCELED);
			}
		});
	}

	/**
	* @Title: back
	* @Description: 返回上一层
	* @param @param result 返回结果码
	* @return void 返回类型
	* @throws
	 */
	public void back(int result) {

		// Only a successful registration shows the success toast; a cancel closes without a
		// message.
		if (result == RESULT_OK) {
			PublicUtil.showToast(getString(R.string.register_success));
		}

		// No data intent is returned; the caller learns only the result code.
		setResult(result, null);
		finish();
	}

	/**
	 * 获取验证码
	 */
	private void sendMsg(String phoneStr) {
		
		// 判断手机号是否合法
		if (StringUtils.isEmpty(phoneStr) || phoneStr.length() != 11) {
			PublicUtil.showToast(getString(R.string.login_phone_hint));
			// Like submit, an invalid number closes the screen rather than just warning.
			back(RESULT_CANCELED);
			return;
		}
		// 判断网络是否可用
		if (!PublicUtil.hasInternet(this)) {
			// Reports the missing network with showMessageNoInternet, whereas submit uses
			// showToastNoInternet.
			PublicUtil.showMessageNoInternet(main);
			return;
		}
		if (progressDialog != null) {
			progressDialog.show();
		}
		// The response is handled by vailCodeHandler.
		HouseApi.getVailCode(phoneStr, VailCodeType.register, vailCodeHandler);
	}

	/**
	* @ClassName: TimeCount
	* @Description: 倒计时类
	*
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Only the end of the countdown makes the button usable again, now showing the retry
			// text.
			btnYzm.setText(getString(R.string.register_check_again));
			btnYzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Locks the button again on every tick, so a tap cannot slip through during the
			// countdown.
			btnYzm.setClickable(false);
			btnYzm.setText("(" + millisUntilFinished / 1000 + ")"
					+ getString(R.string.register_second));
		}
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key and the on-screen back arrow both close with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(RESULT_CANCELED);
		}
		// Returns false for every key, so no key event is marked as consumed here.
		return false;
	}

	AsyncHttpResponseHandler vailCodeHandler = 
			new TextHttpResponseHandler("UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, "getVailCode result = " + responseString);
			if(progressDialog != null) progressDialog.dismiss();
			try {
				// A malformed or empty body throws here and lands in the catch below.
				ResultVailCode vailCodeResult = JSON.parseObject(responseString, ResultVailCode.class);
				// 判断请求是否成功
				if(vailCodeResult.getResponseCode() == 0){
					// 提示短信已经发送
					PublicUtil.showToast(getString(R.string.login_send_sms_success));
					// A code counts as sent only when the response code is 0; the countdown then
					// locks the button again.
					time.start();
				} else {
					PublicUtil.showErrorMsg(main, vailCodeResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				// 服务器返回异常
				PublicUtil.showToastServerBusy();
				// On an unreadable reply the button is unlocked and the countdown stopped, so the
				// user can retry at once.
				btnYzm.setClickable(true);
				time.cancel();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			if(progressDialog != null) progressDialog.dismiss();
			LogUtils.e(TAG, throwable.getMessage());
			// 服务器连接超时
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * 注册回调接口
	 */
	AsyncHttpResponseHandler registHandler = new TextHttpResponseHandler("UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, "ssoRegist result received");
			try {
				// A response code of 0 means success; any other code is shown through
				// showErrorMsg.
				ResultToken tokenResult = JSON.parseObject(responseString, ResultToken.class);
				// 判断请求是否成功
				if(tokenResult.getResponseCode() == 0) {
					// 写入 login_token
					ClientStateManager.setLoginToken(main, tokenResult.getToken());
					// 写入 手机号
					ClientStateManager.setUserMobile(main, phone);
					// 判断是否有头像，如果有，那么上传头像
					if(bm != null && tokenResult.getToken() != null) {
						// The dialog stays open during the upload; the upload callback finishes
						// the screen.
						uploadHeaderAsyncTask(tokenResult.getToken(), bm);
						return;
					}
					
					// Reached only when there is no avatar or no token, and the screen closes as a
					// success straight away.
					if(progressDialog != null) progressDialog.dismiss();
					// 执行注册成功的操作
					back(RESULT_OK);
				} else {
					if(progressDialog != null) progressDialog.dismiss();
					PublicUtil.showErrorMsg(main, tokenResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				if(progressDialog != null) progressDialog.dismiss();
				// 服务器返回异常
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			if(progressDialog != null) progressDialog.dismiss();
			// 服务器连接超时
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * 上传用户头像
	 * 
	 * @param token
	 * @param bm
	 */
	private void uploadHeaderAsyncTask(String token, Bitmap bm) {
		// With no token or bitmap there is nothing to upload, and registration still finishes as a
		// success.
		if (StringUtils.isEmpty(token) || bm == null) {
			back(RESULT_OK);
			return;
		}
		
		// The bitmap is written to a temporary file because the upload API takes a File.
		String filePath = PublicUtil.getTempPath();
		ImageUtil.saveBitmap(bm, filePath);
		File newFile = new File(filePath);
		// If the bitmap could not be saved, the upload is skipped but registration still counts as
		// done.
		if (newFile == null || !newFile.exists()) {
			back(RESULT_OK);
			return;
		}
		
		HouseApi.uploadHeader(token, newFile,
				new TextHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtils.d(TAG, "uploadHeader result = " + responseString);
				// onFailure below does not dismiss the dialog; onPause dismisses it as finish
				// tears the screen down.
				if(progressDialog != null) progressDialog.dismiss();
				back(RESULT_OK);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e(TAG, throwable.getMessage());
				// A failed avatar upload does not undo the registration; the token and phone are
				// already stored.
				back(RESULT_OK);
			}
		});
	}


	public void showToastGetFailPhoto() {
		PublicUtil.showToast(getString(R.string.get_photo_data_fail));
	}

	/**
	 * 获取图片返回的结果数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelling the camera, gallery or crop leaves the current avatar unchanged.
		if (resultCode == RESULT_CANCELED) {//返回
			return;
		}

		if (resultCode == RESULT_OK) {

			// 2 and 3 are the camera and gallery request codes given to TakePhotoPopView in
			// onCreate; 4 is handled as the cropped-image result.
			switch (requestCode) {
			case 4:// 裁剪后的图片

				if (data == null) {
					showToastGetFailPhoto();
					break;
				}
				Bundle extras = data.getExtras();
				if (extras == null) {
					showToastGetFailPhoto();
					break;
				}
				// The cropped image arrives as a Bitmap under the "data" extra; each failure step
				// shows the same photo-failure toast.
				bm = (Bitmap) extras.getParcelable("data");
				if (bm == null) {
					showToastGetFailPhoto();
					break;
				}
				imgView.setImageBitmap(bm);

				break;

			case 2:// 拍照获取图片
				Uri uri = takePhotoPop.getTakeImageUri();
				if (uri == null) {
					showToastGetFailPhoto();
					break;
				}
				try {
					// If cropping cannot be started, the uncropped photo bitmap is used directly
					// as the avatar.
					ImageUtil.cropPhoto(main, uri);
				} catch (Exception e) {
					bm = takePhotoPop.getTakeImageBitmap();
					if (bm == null) {
						showToastGetFailPhoto();
						break;
					}
					imgView.setImageBitmap(bm);
				}
				break;

			case 3:// 相册获取图片
				Uri uri_pick = takePhotoPop.getPickImageUri(data);
				if (uri_pick == null) {
					showToastGetFailPhoto();
					break;
				}
				try {
					// Same fallback as the camera case, but it reads the bitmap from the gallery
					// result intent.
					ImageUtil.cropPhoto(main, uri_pick);
				} catch (Exception e) {
					bm = takePhotoPop.getPickImageBitmap(data);
					if (bm == null) {
						showToastGetFailPhoto();
						break;
					}
					imgView.setImageBitmap(bm);
				}

				break;
			}
		}
	}

	// 在onResume()方法重写
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	// 在onPause()方法重写
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		
		// Closing the dialog here covers paths that do not dismiss it themselves, such as a failed
		// avatar upload.
		if(progressDialog != null) progressDialog.dismiss();
	}

	// The countdown stops with the screen, so it no longer holds the finished activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}
}
