/*
 * Shows the signed-in user's profile (nickname, phone, avatar) and lets the user change the
 * avatar, edit the nickname, or open the QR code, address and password screens. Profile data is
 * shared through the static AccountFragment.user, which is shown directly when complete and
 * otherwise fetched again with the login token. An avatar change goes camera (request 2) or
 * gallery (request 3), then crop (request 4). The bitmap is then written to a temp file and
 * uploaded. The HTTP handlers write their results back into AccountFragment.user and the views,
 * and the field bm keeps the last bitmap for redisplay.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultImgUrl;
import cn.com.daltator.bluehouse.api.model.ResultUser;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.order.AddressReceivingActivity;
import cn.com.daltator.bluehouse.utils.DialogUtil;
import cn.com.daltator.bluehouse.utils.ImageUtil;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;
import cn.com.daltator.lib.view.TakePhotoPopView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 个人信息页面
 */
public class PersoninfoActivity extends Activity {

	/**
	 * Used both as the log tag and as the page name sent to MobclickAgent in onResume and onPause.
	 */
	private String TAG = "PersoninfoActivity";
	
	/**
	 * Set to this in onCreate; the anonymous handlers and listeners use it as the Context for
	 * dialogs, intents and the login screen.
	 */
	private PersoninfoActivity main;
	/**
	 * Request code for EditUserInfoActivity; its OK result makes onActivityResult refetch the
	 * profile from the server.
	 */
	private static final int CHANGE_USER_INFO = 10;

	// 头像
	private RoundImageView imgHead;
	private TakePhotoPopView takePhotoPop;
	/**
	 * Last avatar bitmap, from a loaded URL, a crop or a fallback decode; setImageHeader(null)
	 * redisplays it.
	 */
	private Bitmap bm;

	// 用户信息
	private TextView txtNickName, txtPhone;
	
	/**
	 * Shown before each server request and dismissed by the handlers on success or failure, and
	 * also in onPause.
	 */
	private CommonProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_set_personinfo);
		main = this;
		ActivityManager.getInstance().pushOneActivity(this);
		setBackAction();
		init();
	}

	private void init() {
		// 控件初始
		txtNickName=(TextView) findViewById(R.id.txt_nickname);
		
		txtPhone=(TextView)findViewById(R.id.txt_phone);
		
		imgHead = (RoundImageView) findViewById(R.id.img_head);
		progressDialog = new CommonProgressDialog(main);

		initImgView();
		
		setUserInfo(false);
	}

	private void initImgView() {
		imgHead.setBorderThickness(1);
		imgHead.setBorderInsideColor(0xff999999);
		imgHead.setBorderOutsideColor(0x00ffffff);
		imgHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A full-size preview opens only when the cached user has a non-empty picture URL;
				// otherwise the tap does nothing.
				if (AccountFragment.user != null
						&& AccountFragment.user.getImageVo() != null
						&& !StringUtils.isEmpty(AccountFragment.user
								.getImageVo().getPicUrl())) {
					DialogUtil.showPictureDialog(main,
							AccountFragment.user.getImageVo().getPicUrl());
				}
			}
		});
	}

	private void showTakePhotoView() {
		// The popup is created once and reused, so onActivityResult can query it for the camera or
		// gallery image later.
		if (takePhotoPop == null) {
			// 拍照请求码 2，相册选取请求码 3
			takePhotoPop = new TakePhotoPopView(main, 2, 3);
		}
		takePhotoPop.getPic(imgHead);
	}

	public void onClick(View v) {
		// Every click goes through isLogin; without a token no branch runs and the login screen is
		// opened with request code 1 instead.
		if(isLogin()){
			switch (v.getId()) {
			case R.id.layout_qrcode:
				Intent intent_qrcode = new Intent(this, ResultCodeActivity.class);
				startActivity(intent_qrcode);
				break;
			case R.id.layout_userhead:
				showTakePhotoView();
				break;
			case R.id.layout_nickname:
				Intent intent_name = new Intent(main, EditUserInfoActivity.class);
				startActivityForResult(intent_name, CHANGE_USER_INFO);
				break;
			case R.id.layout_address:
				Intent intent_address = new Intent();
				intent_address.setClass(main, AddressReceivingActivity.class);
				intent_address.putExtra("mode", AddressReceivingActivity.MODE_ACCOUNT);
				startActivity(intent_address);
				break;
			case R.id.layout_psw_reset:
				Intent intent_psw = new Intent(this, ChangePswActivity.class);
				startActivity(intent_psw);
				break;
			default:
				break;
			}
		}
	}

	private void setImageHeader(String imgurl) {
		// With a URL the image loads asynchronously; with null, the last bitmap (if any) is shown
		// again.
		if (imgurl != null) {
			KJFUtil.getUtil().getKJB().display(imgHead, imgurl, 200, 200, null, null, new BitmapCallBack() {
				
				@Override
				public void onSuccess(Bitmap bitmap) {
					super.onSuccess(bitmap);
					// Keeps the loaded bitmap so a later call with a null URL can redisplay it
					// without a request.
					bm = bitmap;
				}
			});
		} else if (bm != null) {
			imgHead.setImageBitmap(bm);
		}
	}

	private void setUserInfo(boolean isChange) {
		// The cache is used only when all four of nickname, mobile, image and picture URL are
		// non-null and isChange is false. For example, a user with no picture URL is always
		// fetched from the server, even on first open.
		if(AccountFragment.user != null && AccountFragment.user.getNickName() != null
				&& AccountFragment.user.getMobile() != null && AccountFragment.user.getImageVo() != null
				&& AccountFragment.user.getImageVo().getPicUrl() != null && !isChange){
			// 从账户中心获取用户数据
			txtNickName.setText(AccountFragment.user.getNickName());
			txtPhone.setText(AccountFragment.user.getMobile());
			setImageHeader(AccountFragment.user.getImageVo().getPicUrl());
		}else {
				// 找服务器获取用户数据
				String token = ClientStateManager.getLoginToken(main);
				if(StringUtils.isEmpty(token)){
					// Request code 1 comes back through onActivityResult, which then calls
					// setUserInfo(true).
					PublicUtil.showLoginForResult(main,1);
				}else {
					if(progressDialog != null){
						progressDialog.show();
					}
					// The result arrives in getUserHandler, which fills the views and replaces
					// AccountFragment.user.
					HouseApi.getUser(token, getUserHandler);
				}
		}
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

	/**
	 * Returns false and opens login (request code 1) when no token is stored, so callers only need
	 * to check the result.
	 */
	public boolean isLogin() {
		boolean result = true;
		String token = ClientStateManager.getLoginToken(main);
		if(StringUtils.isEmpty(token)){
			PublicUtil.showLoginForResult(main,1);
			result = false;
		}
		return result;
	}

	public void showToastGetFailPhoto() {
		PublicUtil.showToast(getString(R.string.get_photo_data_fail));
	}

	/**
	 * The parameter shadows the field bm. The bitmap is written to the temp path and the file is
	 * uploaded only if it exists afterwards. A missing token, null bitmap or missing file each
	 * shows the same failure toast.
	 */
	private void uploadHeader(Bitmap bm) {
		String token = ClientStateManager.getLoginToken(main);
		if (!StringUtils.isEmpty(token) && bm != null) {
			// 保存图片
			String filePath = PublicUtil.getTempPath();
			ImageUtil.saveBitmap(bm, filePath);
			// 获取文件
			File newFile = new File(filePath);
			if (newFile != null && newFile.exists()) {
				if(progressDialog != null){
					progressDialog.show();
				}
				HouseApi.uploadHeader(token, newFile, uploadHandler);
			} else {
				showToastGetFailPhoto();
			}
		} else {
			showToastGetFailPhoto();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or any code other than OK, leaves the screen unchanged.
		if (resultCode == RESULT_CANCELED) {
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 相册选取
			case 3:{
				if(takePhotoPop == null){
					showToastGetFailPhoto();
					break;
				}
				Uri uri_pick = takePhotoPop.getPickImageUri(data);
				if(uri_pick == null){
					showToastGetFailPhoto();
					break;
				}
				// If starting the crop throws, the picked image is decoded directly with 150 as
				// the size argument and uploaded uncropped.
				try {
					ImageUtil.cropPhoto(this, uri_pick);
				} catch (Exception e) {
					bm = takePhotoPop.getPickImageBitmap(data, 150);
					if(bm == null){
						showToastGetFailPhoto();
						break;
					}
					uploadHeader(bm);
				}
				break;
			}
			// 裁剪结果
			case 4:{
				if(data == null){
					showToastGetFailPhoto();
					break;
				}
				Bundle extras = data.getExtras();
				if(extras == null){
					showToastGetFailPhoto();
					break;
				}
				// The cropped image comes back as a Parcelable bitmap under the "data" extra; it
				// is kept in bm so it can be redisplayed if the upload response has no URL.
				bm = extras.getParcelable("data");
				if(bm == null){
					showToastGetFailPhoto();
					break;
				}
				uploadHeader(bm);
				break;
			}
			// 拍照
			case 2: {
				if(takePhotoPop == null){
					showToastGetFailPhoto();
					break;
				}
				Uri uri = takePhotoPop.getTakeImageUri();
				if(uri == null){
					showToastGetFailPhoto();
					break;
				}
				// Same fallback as the gallery case: a crop failure uploads the uncropped camera
				// image.
				try {
					ImageUtil.cropPhoto(this, uri);
				} catch (Exception e) {
					bm = takePhotoPop
							.getTakeImageBitmap(150);
					if(bm == null){
						showToastGetFailPhoto();
						break;
					}
					uploadHeader(bm);
				}
				break;
			}
			// Passes true so the profile is fetched from the server again instead of using the
			// cached user. Request code 1 is the login started when there was no token.
			case 1:
			case CHANGE_USER_INFO:
				setUserInfo(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Parses the profile response; a parse error or an unexpected null value is caught and
	 * reported as server busy.
	 */
	AsyncHttpResponseHandler getUserHandler = new TextHttpResponseHandler("UTF-8"){

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG,"getUser result = " + responseString);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			try {
				ResultUser userResult = JSON.parseObject(responseString, ResultUser.class);
				// Response code 0 means success; any other code is passed to showErrorMsg with the
				// parsed result.
				if(userResult.getResponseCode() == 0){
					// Replaces the shared cache, so other screens reading AccountFragment.user see
					// the fresh profile; fields that came back null leave the old text in place.
					AccountFragment.user = userResult.getUser();
					// 昵称
					if(AccountFragment.user.getNickName() != null){
						txtNickName.setText(AccountFragment.user.getNickName());
					}
					// 手机号
					if(AccountFragment.user.getMobile() != null){
						txtPhone.setText(AccountFragment.user.getMobile());
					}
					// 头像
					if(AccountFragment.user.getImageVo() != null){
						setImageHeader(AccountFragment.user.getImageVo().getPicUrl());
					}
				}else {
					PublicUtil.showErrorMsg(main, userResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * Handles the avatar upload response; on success the new image record is stored in the cached
	 * user and its URL is displayed.
	 */
	AsyncHttpResponseHandler uploadHandler = new TextHttpResponseHandler("UTF-8"){

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG,"uploadHeader result = " + responseString);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			try {
				ResultImgUrl imgUrlResult = JSON.parseObject(responseString, ResultImgUrl.class);
				if(imgUrlResult.getResponseCode() == 0){
					PublicUtil.showToast(getString(R.string.upload_head_success));
					// When there is no cached user or no image record, only the success toast is
					// shown and the avatar view keeps its current bitmap.
					if(imgUrlResult.getImageVo() != null && AccountFragment.user!=null){
						AccountFragment.user.setImageVo(imgUrlResult.getImageVo());
						setImageHeader(imgUrlResult.getImageVo().getPicUrl());
					}
				}else {
					PublicUtil.showErrorMsg(main, imgUrlResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			LogUtils.e(TAG, throwable.getMessage());
			PublicUtil.showToastServerOvertime();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the reference to the last avatar bitmap when the screen is destroyed.
		bm = null;
		// 释放内存
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from staying up over another screen; a late response
		// only dismisses it again.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		MobclickAgent.onPageEnd(TAG);
	}
}
