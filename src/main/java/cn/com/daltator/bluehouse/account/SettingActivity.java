/*
 * Settings screen showing the app version and the app cache size, with actions to clear the cache
 * and to log out. The cache size is computed on a background thread and posted back to the main
 * thread, and is recomputed after a clear. Logging out is confirmed in a dialog, then sent to the
 * server with the saved token. An accepted reply broadcasts a change, clears local user data and
 * closes the screen. Without a token the logout button is disabled from the start.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.CacheUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.view.CommonAlertDialog;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 设置Activity
 */
public class SettingActivity extends Activity {

	private String TAG = "SettingActivity";

	private SettingActivity main;

	private LinearLayout layoutCache;
	private TextView txtCache;
	private TextView txtAbout;
	private Button btnLoginOut;
	/**
	 * Written by the background thread in setCacheSize and read on the main thread. It keeps its
	 * previous value if computing the size throws.
	 */
	private String size;

	private CommonProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_set_main);

		ActivityManager.getInstance().pushOneActivity(this);

		main = this;

		setBackAction();
		btnLoginOut = (Button) findViewById(R.id.login_out_btn);
		layoutCache = (LinearLayout) findViewById(R.id.layout_cache);
		txtCache = (TextView) findViewById(R.id.txt_cache);
		txtAbout = (TextView) findViewById(R.id.txt_about);

		layoutCache.setOnClickListener(onClicker);
		btnLoginOut.setOnClickListener(onClicker);
		progressDialog = new CommonProgressDialog(main);

		setVersionText();
		setCacheSize();

		// 若未登录
		if (StringUtils.isEmpty(ClientStateManager.getLoginToken(main))) {
			// Both the disabled look and setClickable(false) are needed, because the listener is
			// attached above and would otherwise still fire.
			btnLoginOut.setBackgroundResource(R.drawable.btn_disable);
			btnLoginOut.setClickable(false);
		}
	}

	private void setVersionText() {
		txtAbout.setText("V" + PublicUtil.getAppVersionNoSuffix(main));
	}

	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setCacheSize() {
		// 开线程异步计算大小
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					size = CacheUtil.getBlueMoonCacheSize(main);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 主线程设置
				Handler handler = new Handler(getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						txtCache.setText(size);
					}
				});
			}
		}).start();
	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both views, telling them apart by identity.
			if (v == layoutCache) {
				clearCache();
			} else if (v == btnLoginOut) {
				CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(
						main);
				dialog.setMessage(getString(R.string.loginout_sure));
				// The OK label sits on the negative button and runs loginOut. The cancel label is
				// on the positive button with no listener.
				dialog.setNegativeButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loginOut();
							}
						});
				dialog.setPositiveButton(R.string.btn_cancel, null);
				dialog.show();
			}
		}
	};

	public void clearCache() {
		// When the displayed text reads 0.0B no dialog is shown. The check compares the text
		// currently on screen, not a freshly computed size.
		if ("0.0B".equalsIgnoreCase(txtCache.getText().toString().trim())) {
			PublicUtil.showCustomToast(main,
					getString(R.string.cache_no));
		} else {
			new CommonAlertDialog.Builder(main)
					.setMessage(getString(R.string.cache_sure_clear))
					.setNegativeButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CacheUtil.clearBlueMoonCacheSize(main);
									// Recomputing after the clear refreshes the displayed size on
									// the same background path.
									setCacheSize();
									PublicUtil
											.showToast(getString(R.string.cache_clear_success));
								}
							}).setPositiveButton(R.string.btn_cancel, null)
					.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private void loginOut() {
		// 获取userToken
		String token = ClientStateManager.getLoginToken(main);
		// With no token nothing is sent to the server, so only the shared user is cleared and the
		// screen closes.
		if (StringUtils.isEmpty(token)) {
			AccountFragment.user = null;
			finish();
		} else {
			// Offline, the message is shown and the screen stays open with the user still logged
			// in.
			if (!PublicUtil.hasInternet(main)) {
				PublicUtil.showMessageNoInternet(main);
				return;
			}
			if (progressDialog != null) {
				progressDialog.show();
			}
			HouseApi.logout(token, loginoutHandler);
		}
	}

	// 退出登录
	AsyncHttpResponseHandler loginoutHandler = new TextHttpResponseHandler(
			"UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "response result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultBase baseResult = JSON.parseObject(responseString,
						ResultBase.class);
				// Response code 0 and also 2301 are both treated as a completed logout. The
				// broadcast is sent before local user data is cleared.
				if (baseResult.getResponseCode() == 0 || 2301 == baseResult.getResponseCode()) {
					sendBroadcast();
					PublicUtil.clearUserData();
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
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			PublicUtil.showToastServerOvertime();
		}

	};

	// 发送广播
	public void sendBroadcast() {
		// The broadcast carries this action string and an amount extra of -1.
		Intent mIntent = new Intent("cn.com.daltator.bluehouse");
		mIntent.putExtra("amount", -1);
		sendBroadcast(mIntent);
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
		// The dialog is dismissed when the screen pauses, and the response handler dismisses it
		// again when the reply arrives.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
