/*
 * Shows the signed-in user's nickname, avatar and a QR code built from their mobile number.
 * initWidget sets up the progress dialog and avatar border, then calls init. init either draws
 * straight from the shared AccountFragment.user or, when any needed field is missing, fetches the
 * user with the saved login token. A successful fetch replaces the shared user and draws through
 * the same setData path.
 */
package cn.com.daltator.bluehouse.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultUser;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.qrcode.utils.BarcodeUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 我的二维码Activity
 */
public class ResultCodeActivity extends KJActivity {

	private String TAG = "ResultCodeActivity";

	/**
	 * click = true pairs this view with widgetClick, whose back_action case closes the screen.
	 */
	@BindView(click = true, id = R.id.back_action)
	private ImageView imgBack;
	@BindView(id = R.id.img_qr_head)
	private RoundImageView imgQrHead;
	@BindView(id = R.id.img_qrcode)
	private ImageView imgQrcode;
	@BindView(id = R.id.txt_username)
	private TextView txtUsername;

	private CommonProgressDialog progressDialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.account_result_qrcode);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		progressDialog = new CommonProgressDialog(aty);
		// 头像边框
		imgQrHead.setBorderThickness(3);
		imgQrHead.setBorderInsideColor(getResources()
				.getColor(R.color.view_bg));
		init();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back_action:
			finish();
			break;
		}
	}

	/**
	 * Draws only when the shared user exists. The avatar is loaded only when a picture URL is
	 * present, while the nickname and QR code are set regardless.
	 */
	private void setData() {
		if (AccountFragment.user != null) {
			txtUsername.setText(AccountFragment.user.getNickName());
			// 显示头像
			if (AccountFragment.user.getImageVo() != null
					&& AccountFragment.user.getImageVo().getPicUrl() != null) {
				KJFUtil.getUtil().getKJB()
						.display(imgQrHead, AccountFragment.user.getImageVo().getPicUrl());
			}
			// 生成二维码
			String code = String.format("BM_MOONMALL:%s",
					AccountFragment.user.getMobile());
			// The encoded text is the BM_MOONMALL: prefix followed by the mobile value exactly as
			// stored.
			imgQrcode.setImageBitmap(BarcodeUtil.createQRCode(code));
		}
	}

	private void init() {
		// A fetch is needed if the user or any of nickname, mobile, avatar object or picture URL
		// is missing. So a user without an avatar is fetched again on every visit.
		if (AccountFragment.user == null
				|| AccountFragment.user.getNickName() == null
				|| AccountFragment.user.getMobile() == null
				|| AccountFragment.user.getImageVo() == null
				|| AccountFragment.user.getImageVo().getPicUrl() == null) {
			String token = ClientStateManager.getLoginToken(aty);
			if (StringUtils.isEmpty(token)) {
				// Without a token the login screen is opened instead of fetching, and no progress
				// dialog is shown on this path.
				PublicUtil.showLoginToTab(aty, 4, true);
			} else {
				if (progressDialog != null) {
					progressDialog.show();
				}
				HouseApi.getUser(token, getUserHandler);
			}
		} else {
			setData();
		}
	}

	// 获取账号信息
	AsyncHttpResponseHandler getUserHandler = new TextHttpResponseHandler(
			"UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "getUser result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultUser userResult = JSON.parseObject(responseString,
						ResultUser.class);
				if (userResult.getResponseCode() == 0) {
					// Writing the static field shares the fetched user with every other reader of
					// AccountFragment.user.
					AccountFragment.user = userResult.getUser();
					setData();
				} else {
					PublicUtil.showErrorMsg(aty, userResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				// Parse failures leave the screen without data and show the server-busy toast.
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

}
