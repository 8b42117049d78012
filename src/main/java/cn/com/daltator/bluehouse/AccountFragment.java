/*
 * Shows the account tab: the user's nickname, avatar, balance and a badge for each order state,
 * and sends taps to other screens, asking most of them to log in first. onCreateView inflates the
 * layout and calls init to bind views and listeners. onStart reads the login token again each time
 * and then either resets the views to the logged-out look or starts three asynchronous requests:
 * order counts, balance and user info. Their handlers write into the views when the responses
 * arrive. The static user object is cached across fragment instances. A scan result comes back
 * through onActivityResult and is either opened as a URL or submitted with the user's mobile,
 * fetching the user first if the mobile is not yet known.
 */
package cn.com.daltator.bluehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.account.CouponTypeActivity;
import cn.com.daltator.bluehouse.account.OrderActivity;
import cn.com.daltator.bluehouse.account.PersoninfoActivity;
import cn.com.daltator.bluehouse.account.RechargeBalanceActivity;
import cn.com.daltator.bluehouse.account.ResultCodeActivity;
import cn.com.daltator.bluehouse.account.SettingActivity;
import cn.com.daltator.bluehouse.api.ApiHttpClient;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.OrderState;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.api.model.ResultOrderState;
import cn.com.daltator.bluehouse.api.model.ResultRemainMoney;
import cn.com.daltator.bluehouse.api.model.ResultUser;
import cn.com.daltator.bluehouse.api.model.User;
import cn.com.daltator.bluehouse.manager.QRCodeManager;
import cn.com.daltator.bluehouse.order.AddressReceivingActivity;
import cn.com.daltator.bluehouse.utils.DialogUtil;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.lib.qrcode.utils.BarcodeUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.protocol.HTTP;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 用户账户
 */
public class AccountFragment extends Fragment{

	/**
	 * Used both as the log tag and as the page name sent to MobclickAgent in onResume and onPause.
	 */
	private String TAG = "AccountFragment";
	
	/**
	 * Static, so the last user loaded by getUserInfo outlives this fragment and is shown at once
	 * by later instances before any refresh. The avatar long-press and the scan submission also
	 * read it.
	 */
	public static User user;
	
	/**
	 * Request code passed to the scanner and matched in onActivityResult to recognise its result.
	 */
	private static final int REQUEST_SCAN = 10;

	private FragmentActivity main;

	private TextView txtNickName; // 昵称
	private TextView txtPayCount;// 待付款数量
	private TextView txtShipCount;// 待发货数量
	private TextView txtReceiveCount;// 待签收数量
	private TextView txtAssessCount;// 待评价数量

	private ImageView setBtn;
	private LinearLayout reOrder, reCode, reService, reBalance, reCoupon,
			reHelp, reAddress;
	private RelativeLayout rePay, reShip, reReceive, reAssess;
	private TextView txtBalance;
	private ImageView imgQrcode;
	
	private RoundImageView imgView;
	
	private View mainView;
	
	/**
	 * An empty token means logged out. It gates every click handler and every request, and is read
	 * again from ClientStateManager in onCreateView and onStart.
	 */
	private String token;
	
	/**
	 * The three response handlers can each receive code 2301. This flag lets the expiry message
	 * show at most once per created view.
	 */
	private boolean isTokenExpired;
	
	/**
	 * Set to true in onCreateView so the first setUserinfo after the view is built refetches the
	 * user even when a cached one exists. It is cleared only when getUser returns a non-null user.
	 */
	private boolean isFirst;
	
	View.OnClickListener onclicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// When logged out, tapping the nickname opens login with the extra false argument.
			// Settings, customer service and help centre go on to the switch. Any other view opens
			// login and stops.
			if (StringUtils.isEmpty(token)) {
				// 登录
				if (v.getId() == R.id.txt_nickname) {
					PublicUtil.showLoginForResult(main, AccountFragment.this, 0, false);
					return;
				}
				
				// The empty branch lets these three ids reach the switch below without a login.
				if (v.getId() == R.id.btn_set || v.getId() == R.id.re_service || v.getId() == R.id.help_center) {
					
				} else {
					PublicUtil.showLoginForResult(main, AccountFragment.this, 0);
					return;
				}
			}
			
			switch (v.getId()) {
			case R.id.btn_set:
				// 设置
				Intent intent = new Intent();
				intent.setClass(main, SettingActivity.class);
				startActivity(intent);
				break;

			case R.id.txt_nickname:
				intent = new Intent(main, PersoninfoActivity.class);
				startActivity(intent);
				break;

			case R.id.img_qrcode:
				intent = new Intent();
				intent.setClass(main, ResultCodeActivity.class);
				startActivity(intent);
				break;
			case R.id.re_order:
				// 跳转到订单界面默认查看 全部
				openOrderByMode(OrderStateType.ALL);
				break;
			case R.id.re_pay:
				openOrderByMode(OrderStateType.PAY);
				break;
			case R.id.re_send:
				openOrderByMode(OrderStateType.SEND);
				break;
			case R.id.re_receive:
				openOrderByMode(OrderStateType.RECEIVE);
				break;
			case R.id.re_assess:
				openOrderByMode(OrderStateType.COMMENT);
				break;
			case R.id.layout_address:
				intent = new Intent();
				intent.setClass(main, AddressReceivingActivity.class);
				intent.putExtra("mode", AddressReceivingActivity.MODE_ACCOUNT);
				startActivity(intent);
				break;
			case R.id.re_code:
				//上报
				PublicUtil.getClickCount(main, "QRCODE");
				BarcodeUtil.openScan(main, AccountFragment.this, REQUEST_SCAN);
			
				break;
			// The balance row and the balance text both open the recharge screen.
			case R.id.re_balance:
			case R.id.txt_balance:
				// 进入账户余额
				intent = new Intent();
				intent.setClass(main, RechargeBalanceActivity.class);
				startActivity(intent);
				break;
			case R.id.re_coupon:
				intent = new Intent();
				intent.setClass(main, CouponTypeActivity.class);
				startActivity(intent);
				break;
			case R.id.re_service:
				// 联系客服
				PublicUtil.showMessageService(main);
				break;
			case R.id.help_center:
				//帮助中心
				PublicUtil.openWebView(main, String.format(ApiHttpClient.API_URL, "App/mall/#/index"), "");
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.main_tab_account, container, false);
		
		main = getActivity();
		
		token = ClientStateManager.getLoginToken(main);
		
		// The expiry flag is reset so a newly created view may show the expiry message again.
		isTokenExpired = false;
		
		isFirst = true;
		
		init();

		return mainView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The token is read again on every start, so a login or logout done in another activity
		// shows up when the user returns to this tab.
		token = ClientStateManager.getLoginToken(main);
		if (StringUtils.isEmpty(token)) {
			clearData();
		} else {
			// These calls are asynchronous and only queue requests. setUserinfo then fills the
			// views from the cached user straight away, and the handlers overwrite the views
			// later.
			HouseApi.getCountByOrderStatus(token, statusCountHandler);
			HouseApi.queryUserRemainMoney(token, checkBalanceHandler);
			setUserinfo();
		}	
	}
	
	/**
	 * Must run after mainView is inflated, because every view is looked up from it.
	 */
	private void init() {
		txtBalance = (TextView) mainView.findViewById(R.id.txt_balance);
		txtNickName = (TextView) mainView.findViewById(R.id.txt_nickname);

		txtPayCount = (TextView) mainView.findViewById(R.id.txt_pay_count);
		txtShipCount = (TextView) mainView.findViewById(R.id.txt_ship_count);
		txtReceiveCount = (TextView) mainView
				.findViewById(R.id.txt_receive_count);
		txtAssessCount = (TextView) mainView
				.findViewById(R.id.txt_assess_count);

		setBtn = (ImageView) mainView.findViewById(R.id.btn_set);
		reOrder = (LinearLayout) mainView.findViewById(R.id.re_order);
		rePay = (RelativeLayout) mainView.findViewById(R.id.re_pay);
		reShip = (RelativeLayout) mainView.findViewById(R.id.re_send);
		reReceive = (RelativeLayout) mainView.findViewById(R.id.re_receive);
		reAssess = (RelativeLayout) mainView.findViewById(R.id.re_assess);
		reAddress = (LinearLayout) mainView.findViewById(R.id.layout_address);
		reCode = (LinearLayout) mainView.findViewById(R.id.re_code);
		reService = (LinearLayout) mainView.findViewById(R.id.re_service);
		reBalance = (LinearLayout) mainView.findViewById(R.id.re_balance);
		reCoupon = (LinearLayout) mainView.findViewById(R.id.re_coupon);
		imgQrcode = (ImageView) mainView.findViewById(R.id.img_qrcode);
		imgView = (RoundImageView) mainView.findViewById(R.id.head_image);
		reHelp = (LinearLayout) mainView.findViewById(R.id.help_center);

		txtNickName.setOnClickListener(onclicker);

		setBtn.setOnClickListener(onclicker);

		reOrder.setOnClickListener(onclicker);
		rePay.setOnClickListener(onclicker);
		reShip.setOnClickListener(onclicker);
		reReceive.setOnClickListener(onclicker);
		reAssess.setOnClickListener(onclicker);
		reAddress.setOnClickListener(onclicker);
		reCode.setOnClickListener(onclicker);
		reService.setOnClickListener(onclicker);
		reBalance.setOnClickListener(onclicker);
		txtBalance.setOnClickListener(onclicker);

		reCoupon.setOnClickListener(onclicker);
		imgQrcode.setOnClickListener(onclicker);
		reHelp.setOnClickListener(onclicker);

		initImgView();
	}

	/**
	 * 头像点击与长按
	 */
	private void initImgView() {
		imgView.setBorderThickness(6);
		imgView.setBorderInsideColor(getResources().getColor(
				R.color.head_border_blue));

		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the avatar opens login when logged out and the profile screen
				// otherwise.
				if (StringUtils.isEmpty(token)) {
					PublicUtil.showLoginForResult(main, AccountFragment.this, 0);
				} else {
					Intent intent = new Intent(main, PersoninfoActivity.class);
					startActivity(intent);
				}
			}
		});

		imgView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returns false when logged out, so the long press is not consumed. When logged in
				// it returns true even if no picture dialog could be shown.
				if (StringUtils.isEmpty(token)) {
					PublicUtil.showLoginForResult(main, AccountFragment.this, 0);
					return false;
				} else {
					if (user != null && user.getImageVo() != null) {
						DialogUtil.showPictureDialog(main, user.getImageVo()
								.getPicUrl());
					}
					return true;
				}
			}
		});
	}

	/**
	 * 设置订单数量
	 * @param list
	 */
	private void setOrderSize(List<OrderState> list) {
		// Each count starts at 0, so a state missing from the list, or a null list, hides its
		// badge. If a state appears twice, the later entry wins.
		int countPay = 0, countSend= 0, countReceive = 0, countComment = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (OrderStateType.PAY.getValue().equals(list.get(i).getState())) {
					countPay = list.get(i).getCount();
				}
				if (OrderStateType.SEND.getValue().equals(list.get(i).getState())) {
					countSend = list.get(i).getCount();
				}
				if (OrderStateType.RECEIVE.getValue().equals(list.get(i).getState())) {
					countReceive = list.get(i).getCount();
				}
				if (OrderStateType.COMMENT.getValue().equals(list.get(i).getState())) {
					countComment = list.get(i).getCount();
				}
			}
		}
		setCount(txtPayCount, countPay);
		setCount(txtShipCount, countSend);
		setCount(txtReceiveCount, countReceive);
		setCount(txtAssessCount, countComment);
	}
	
	/**
	 * Counts from 1 to 99 are shown as the number, for example 5 gives "5". A count of 100 or more
	 * shows the point_more string, for example 150. Zero or a negative count hides the badge.
	 */
	private void setCount(TextView text, int count) {
		if (count > 0) {
			if (count >= 100) {
				text.setText(getString(R.string.point_more));
			} else {
				text.setText(String.valueOf(count));
			}
			text.setVisibility(View.VISIBLE);
		} else {
			text.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing when logged out. Otherwise it fills the nickname and avatar from the cached
	 * user and skips any null field.
	 */
	private void setUserinfo() {
		if (StringUtils.isEmpty(token)) {
			
		} else {
			if (user != null) {
				if (user.getNickName() != null) {
					txtNickName.setText(user.getNickName());
				}
				if (user.getImageVo() != null) {
					setImageHeader(user.getImageVo().getPicUrl());
				}
			}
			// Refetches when nothing is cached or on the first start after the view is created.
			// The refetch also shows whether the token has expired, through code 2301.
			if (user == null || isFirst) {
				// 测试用户信息是否过期
				getUserInfo();
			}
		}
	}
	
	/**
	 * 清除界面数据
	 */
	private void clearData() {
		// Returns the views to the logged-out look. setOrderSize(null) hides all four badges, and
		// the balance is hidden until a later successful balance response.
		txtNickName.setText(getString(R.string.account_login_register));
		// 默认头像
		imgView.setImageResource(R.drawable.ic_photo);
		setOrderSize(null);
		txtBalance.setVisibility(View.GONE);
		
	}

	/**
	 * 加载用户头像
	 */
	private void getUserInfo() {
		getUserInfo(null);
	}
	
	/**
	 * A non-null scanResult is a pending scan. It is submitted only after the user, and so the
	 * mobile, has been loaded.
	 */
	private void getUserInfo(final String scanResult) {
		if (StringUtils.isEmpty(token)) {
			return;
		}
		HouseApi.getUser(token, new TextHttpResponseHandler(HTTP.UTF_8) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtils.d(TAG, "getUser result = " + responseString);
				try {
					ResultUser result = JSON.parseObject(responseString,
							ResultUser.class);
					// Code 0 means success and 2301 means the token has expired. Any other code is
					// passed to showErrorMsg.
					if (result.getResponseCode() == 0) {
						user = result.getUser();
						// A null user leaves isFirst set, so the next start fetches again.
						if (user != null) {
							isFirst = false;
							if (user.getNickName() != null) {
								txtNickName.setText(user.getNickName());
							}
							if (scanResult != null) {
								// Submits the pending scan with the mobile from the user just
								// loaded.
								QRCodeManager.submitQrcode(main, token, user.getMobile(), scanResult);
							}
							if (user.getImageVo() != null) {
								setImageHeader(user.getImageVo().getPicUrl());
							}
						}
					} else if (2301 == result.getResponseCode()) {
						showTokenExpiredDialog();
					} else {
						PublicUtil.showErrorMsg(main, result);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, e.getMessage());
					PublicUtil.showToastServerBusy();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Called on network or HTTP failure. The user sees a timeout toast.
				LogUtils.e(TAG, throwable.getMessage());
				PublicUtil.showToastServerOvertime();
			}
		});	
	}

	private void showTokenExpiredDialog() {
		if (!isTokenExpired) {
			PublicUtil.showMessageTokenExpire(main);
			isTokenExpired = true;
		}
	}
	
	/**
	 * 设置头像
	 * @param imgurl
	 */
	private void setImageHeader(String imgurl) {
		if (imgurl != null) {
			// Loads the image into the avatar at 200 by 200. A null URL leaves the current image
			// in place.
			KJFUtil.getUtil().getKJB().display(imgView, imgurl, 200, 200, null, null, null);
		}
	}
	
	/**
	 * 跳转到订单页面
	 */
	private void openOrderByMode(OrderStateType mode) {
		Intent intent = new Intent();
		intent.setClass(main, OrderActivity.class);
		// The enum is passed as a Serializable extra under the key "mode" for OrderActivity to
		// read.
		intent.putExtra("mode", mode);
		startActivity(intent);	
	}
	
	/**
	 * One handler instance is kept as a field and reused for every onStart request.
	 */
	AsyncHttpResponseHandler statusCountHandler = new TextHttpResponseHandler(HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, "getCountByOrderStatus result = " + responseString);
			try {
				ResultOrderState result = JSON.parseObject(responseString, ResultOrderState.class);
				// A successful response with null counts leaves the current badges as they are,
				// instead of hiding them.
				if (result.getResponseCode() == 0) {
					if (result.getCounts() != null) //统计结果集
						setOrderSize(result.getCounts());
				} else if (2301 == result.getResponseCode()) {
					showTokenExpiredDialog();
				} else {
					PublicUtil.showErrorMsg(main, result);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			PublicUtil.showToastServerOvertime();
		}
	};
	
	AsyncHttpResponseHandler checkBalanceHandler = new TextHttpResponseHandler(HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, "queryUserRemainMoney result = " + responseString);
			try {
				ResultRemainMoney result = JSON.parseObject(responseString, ResultRemainMoney.class);
				// The balance text becomes visible only on success, with the price formatted by
				// PublicUtil.getPriceFrom after the ticket_balance label.
				if (result.getResponseCode() == 0) {
					// 加载余额
					txtBalance.setVisibility(View.VISIBLE);
					txtBalance.setText(getString(R.string.ticket_balance) + PublicUtil.getPriceFrom(result.getRemainMoney()));
				} else if (2301 == result.getResponseCode()) {
					showTokenExpiredDialog();
				} else {
					PublicUtil.showErrorMsg(main, result);
				}
			} catch (Exception e) {
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			PublicUtil.showToastServerOvertime();
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns early. Any other code that is not RESULT_OK is ignored by the
		// check below.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SCAN:
				// The scanner returns two extras: "type" and the scanned text under "result".
				String type = data.getStringExtra("type");
				LogUtils.i(TAG, "type result = " + type);
				String resultStr = data.getStringExtra("result");
				LogUtils.i(TAG, "scan result = " + resultStr);
				// The text is treated as a link when the type is URI or it looks like a URL. The
				// break inside the try skips the code submission. If opening the link throws,
				// control falls through and the text is submitted as a code.
				if ("URI".equals(type) || StringUtil.isUrl(resultStr)) {
					try {
						PublicUtil.openUrl(main, resultStr);
						break;
					} catch (Exception e) {
						LogUtils.e(TAG, e.getMessage());
					}
				}
				
				// When no mobile is cached, the user is fetched first and the scan is submitted in
				// that callback. Otherwise it is submitted at once.
				if (user == null || user.getMobile() == null) {
					getUserInfo(resultStr);
				} else {
					QRCodeManager.submitQrcode(main, token, user.getMobile(), resultStr);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking. onPause ends it, so the two must stay paired.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
