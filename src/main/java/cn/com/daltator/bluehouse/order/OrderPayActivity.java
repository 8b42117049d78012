/*
 * Runs one payment screen for either an order or a balance recharge: it loads the payment methods,
 * lets the user pick one, sends the matching request and then redraws itself as a success or
 * failure result. onStart reads the intent extras and switches to recharge mode when a realPrice
 * extra is present. It then either requests the method list through getPaymentHandler or only
 * refreshes the stored-balance text through checkBalanceHandler. submitListener finds the selected
 * key in payments and calls the matching HouseApi method. Each response handler then either hands
 * a payment token to PayService or calls paySuccess or payFailed directly. PayService is given the
 * payResult listener, and onActivityResult forwards to it. The submitControl flag is shared by all
 * these paths so a second submit cannot start while one is in flight.
 */
package cn.com.daltator.bluehouse.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.daltator.bluehouse.AppContext;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.OrderActivity;
import cn.com.daltator.bluehouse.account.RechargeBalanceActivity;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.api.model.Payment;
import cn.com.daltator.bluehouse.api.model.PaymentResult;
import cn.com.daltator.bluehouse.api.model.ResultAliPay;
import cn.com.daltator.bluehouse.api.model.ResultPayment;
import cn.com.daltator.bluehouse.api.model.ResultPrice;
import cn.com.daltator.bluehouse.api.model.ResultRemainMoney;
import cn.com.daltator.bluehouse.api.model.ResultUnionPay;
import cn.com.daltator.bluehouse.api.model.ResultWXPayInfo;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.service.IPayResult;
import cn.com.daltator.bluehouse.service.PayService;
import cn.com.daltator.bluehouse.utils.InputTools;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.lib.utils.LibViewUtil;
import cn.com.daltator.lib.utils.MD5Util;
import cn.com.daltator.lib.view.CommonAlertDialog;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class OrderPayActivity extends Activity {
	private LinearLayout layoutPayList;// 支付方式列表区域
	private ListView listView; // adapt
	private LinearLayout layoutSubmit; // 提交按钮
	private Button btnSubmit;// 提交按钮
	private String orderCode; // orderNumbers

	private PayService payService;
	/**
	 * Forwards both callbacks to the activity's own paySuccess and payFailed, so a result reported
	 * through PayService redraws the screen the same way as one handled directly in a response
	 * handler.
	 */
	IPayResult payResult = new IPayResult() {
		@Override
		public void paySuccess(String payType) {
			OrderPayActivity.this.paySuccess(payType);
		}

		@Override
		public void payFailed(String payType, String errorMsg) {
			OrderPayActivity.this.payFailed(payType, errorMsg);
		}
	};
	Map<String, String> resultunifiedorder; // 微信支付返回参数
	StringBuffer sb; // 微信请求参数
	private String payType; // 支付方式对象中文，例如：支付宝、。。
	private String payTypeKey;// 支付方式对象key,例如：alipay、。。
	private String errorMsg; // 支付失败原因

	private List<PaymentResult> payments; // 返回支付列表
	private CommonProgressDialog progressDialog;
	private PaymentAdapter paymentAdapter; // 支付方式列表适配器

	private TextView paymentAmountTv; // 标题:1行：需要支付的价格
	private TextView txtTitle; // 标题:1行 ：这里写交易结果
	private TextView txtPayable; // 标题:2行：需要支付的价格文字
	private TextView orderidTxt; // 标题:2行：订单号
	private Button btnShowOrder; // 标题:2行：显示订单
	private String prepayId = null;
	TextView show;

	private String TAG = "OrderPayActivity";

	private TextView txtPaymentType; // 交易失败原因：支付类型
	private TextView txtPaymentFailReason; // 交易失败原因：失败原因
	private ImageView imageStateIcon; // 交易失败原因：icon

	private CheckBox tncAcceptCB;
	private LinearLayout tncLayout;
	private TextView tncShow;
	private boolean isRechargeBalance;
	/**
	 * Re-entry guard for submitListener. A click clears it, and it is set back to true on every
	 * early return, in the four payment response handlers (in finally or onFailure) and in
	 * paySuccess and payFailed. While it is false, further clicks on either submit button are
	 * ignored.
	 */
	private boolean submitControl = true;
	private LinearLayout layoutSubSubmit; // 底封面
	private LinearLayout layoutSubSubmit2; // 底封面
	private Button btnSubmit2;// 提交按钮
	private TextView txtState; // 状态文字
	private LinearLayout layoutErrorMessage; // 交易失败区域
	private RelativeLayout layoutPaymentType; // 支付方式
	private RelativeLayout layoutPaymentFailReason; // 失败原因
	private View lineDotted; // 虚线
	private View lineSolid; // 实线
	private View payStateLineBottom; // 底端灰线
	private ScrollView scrollviewPayment; // 页面主体
	/**
	 * Stays true until the payment list has been loaded and bound. onResume checks it so that the
	 * spinner shown for that first request is not dismissed by the onResume that runs right after
	 * onStart.
	 */
	private boolean isInitView = true; // 初始化第1次进入这个画面
	private LinearLayout layoutOrderStatus; // 支付是否是再支付的订单
	private boolean repay; // 是否是再支付的订单

	private boolean isFree; // 判断是否是0元支付
	/**
	 * Stays 0 until a result is shown, then becomes PAY_SUCCESS or PAY_FAILED. onStart uses it to
	 * pick the title, and both back handlers combine it with repay to pick the result code. A
	 * successful recharge finishes the screen without setting it.
	 */
	private int payStatus = 0; // 支付状态

	private final int PAY_SUCCESS = 1;
	private final int PAY_FAILED = 2;

	/**
	 * Unregisters the same receiver instance from payService that onCreate registers, so the two
	 * calls stay paired over the activity's life.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销监听微信支付结果的BroadcastReceiver
		unregisterReceiver(payService.getWXResultReceiver());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);

		// 初始化
		progressDialog = new CommonProgressDialog(this);

		// PayService must exist before the receiver registration below, because that registration
		// asks it for both the receiver and the intent filter.
		payService = new PayService(this, payResult);
		ActivityManager.getInstance().pushOneActivity(this);
		// payType, payTypeKey and errorMsg carry an earlier result or a preselection into this
		// screen. onStart and getPaymentHandler consume them and then set them to null.
		orderCode = getIntent().getStringExtra("ordercode");
		payType = getIntent().getStringExtra("payType");
		payTypeKey = getIntent().getStringExtra("payTypeKey");
		errorMsg = getIntent().getStringExtra("errorMsg");
		isFree = getIntent().getBooleanExtra("isFree", false);
		repay = getIntent().getBooleanExtra("repay", false);

		// 开启BroadcastReceiver监听微信支付结果
		registerReceiver(payService.getWXResultReceiver(),
				payService.getWXIntentFilter());

		// 预防意外操作导致的报错
		if (null == orderCode) {
			setBackAction();
		}

		listView = (ListView) findViewById(R.id.listview_payment);
		paymentAmountTv = (TextView) findViewById(R.id.payment_total_amount);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtPayable = (TextView) findViewById(R.id.txt_payable);
		orderidTxt = (TextView) findViewById(R.id.order_id);
		orderidTxt.setText(orderCode);
		tncAcceptCB = (CheckBox) findViewById(R.id.tnc_accept);
		tncLayout = (LinearLayout) findViewById(R.id.tnc_layout);
		tncShow = (TextView) findViewById(R.id.tnc_show);
		btnShowOrder = (Button) findViewById(R.id.btn_show_order);
		btnSubmit = (Button) findViewById(R.id.payment_submit);
		layoutOrderStatus = (LinearLayout) findViewById(R.id.layout_order_status);
		layoutSubmit = (LinearLayout) findViewById(R.id.layout_submit);
		layoutSubSubmit = (LinearLayout) findViewById(R.id.layout_sub_submit);
		layoutSubSubmit2 = (LinearLayout) findViewById(R.id.layout_sub_submit2);
		btnSubmit2 = (Button) findViewById(R.id.payment_submit2);
		scrollviewPayment = (ScrollView) findViewById(R.id.scrollview_payment);

		layoutPayList = (LinearLayout) findViewById(R.id.layout_type);
		// 错误信息部分初始化
		imageStateIcon = (ImageView) findViewById(R.id.image_state_icon);
		txtState = (TextView) findViewById(R.id.txt_state);
		layoutErrorMessage = (LinearLayout) findViewById(R.id.layout_error_message);
		txtPaymentType = (TextView) findViewById(R.id.txt_payment_type);
		txtPaymentFailReason = (TextView) findViewById(R.id.txt_payment_fail_reason);
		layoutPaymentType = (RelativeLayout) findViewById(R.id.layout_payment_type);
		layoutPaymentFailReason = (RelativeLayout) findViewById(R.id.layout_payment_fail_reason);
		lineDotted = findViewById(R.id.line_dotted);
		lineSolid = findViewById(R.id.line_soild);
		payStateLineBottom = findViewById(R.id.line_bottom);
		// Only the first submit button is wired here. payFailed later gives btnSubmit2 the same
		// listener for retries, so both buttons share the submitControl guard.
		btnSubmit.setOnClickListener(submitListener);
		setBackAction();
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (submitControl) {
				submitControl = false;
			} else {
				return;
			}
			// If several entries were flagged, the last one in list order would win; the adapter's
			// click handler keeps at most one flagged. Example: entries alipay and wxpay with
			// wxpay flagged give selectType "wxpay".
			String selectType = null;

			if (payments == null || payments.size() == 0) {
				submitControl = true;
				return;
			}

			Iterator<PaymentResult> it = payments.iterator();
			while (it.hasNext()) {
				PaymentResult payment = it.next();
				if (payment.getSelect()) {
					selectType = payment.getPaymentEn();
				}
			}
			if (selectType == null) {
				PublicUtil.showToast(getString(R.string.pay_online_pay_type));
				// 付款未选择，清空当前订单
				ClientStateManager.setCurrentOrderId(OrderPayActivity.this, "");
				submitControl = true;
				return;
			}
			// Recharge mode also requires the terms checkbox. The current order id is stored only
			// after every check has passed.
			if (isRechargeBalance) {
				if (!tncAcceptCB.isChecked()) {
					Toast.makeText(OrderPayActivity.this,
							getString(R.string.ticket_tnc_not_check),
							Toast.LENGTH_SHORT).show();
					submitControl = true;
					return;
				}
			}
			// 选择支付类型成功后，设置当前支付订单
			ClientStateManager.setCurrentOrderId(OrderPayActivity.this,
					orderCode);
			// The "prepaid" path asks for a password first, and no request is sent until the
			// confirm button is pressed with non-blank text.
			if ("prepaid".equals(selectType)) { // 余额支付
				// 弹出输入密码对话框
				CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(
						OrderPayActivity.this);
				dialog.setTitle(getString(R.string.input_password_txt));
				final EditText etPsw = new EditText(OrderPayActivity.this);
				etPsw.setBackgroundResource(R.drawable.edittext_border_white);
				etPsw.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				etPsw.setGravity(Gravity.CENTER);
				dialog.setView(etPsw);
				// The button added with setPositiveButton is labelled btn_cancel and only closes
				// the dialog and releases the guard. The confirm action is the one added with
				// setNegativeButton.
				dialog.setPositiveButton(getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								LibViewUtil.hideIM(etPsw);
								dialog.dismiss();
								submitControl = true;
							}
						});
				dialog.setNegativeButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (StringUtils.isNotBlank(etPsw.getText()
										.toString())) {
									// Only the lower-case 32-character MD5 digest from MD5Util is
									// sent, not the typed text. balancePayHandler later dismisses
									// the spinner and releases the guard.
									String pswDigest = MD5Util
											.getMd5Lower32(etPsw.getText()
													.toString());
									progressDialog.show();
									// 余额支付订单
									HouseApi.payOrderFromPrepaid(ClientStateManager.getLoginToken(OrderPayActivity.this),
											orderCode, pswDigest,
											balancePayHandler);
								} else {
									PublicUtil
											.showToast(getString(R.string.input_password_not_null));
									submitControl = true;
								}
								LibViewUtil.hideIM(etPsw);
							}
						});
				// Because the dialog cannot be cancelled, it only ends through one of its two
				// buttons. Each of those either resets submitControl or leaves that to
				// balancePayHandler.
				dialog.setCancelable(false);
				dialog.show();
				etPsw.requestFocus();
				// The keyboard is opened 100 ms after the dialog is shown and the field has
				// requested focus, rather than in the same step.
				etPsw.postDelayed(new Runnable() {
					public void run() {
						InputTools.showKeyboard(etPsw);
					}
				}, 100);
			} else if ("alipay".equals(selectType)) { // 支付宝支付
				// For "alipay", "wxpay" and "unionpay", the spinner is shown and the guard stays
				// false until the matching response handler runs.
				progressDialog.show();
				HouseApi.aliPay(ClientStateManager.getLoginToken(OrderPayActivity.this), orderCode,aliPayHandler);
			} else if ("wxpay".equals(selectType)) { // 微信支付
				// When this check fails, no request is sent and the guard is released right away.
				if (PublicUtil.isExistWeiXin(OrderPayActivity.this)) {
					progressDialog.show();
					HouseApi.weixinPay(ClientStateManager.getLoginToken(OrderPayActivity.this), orderCode, wxPayHandler);
				} else {
					PublicUtil
							.showToast(getString(R.string.pay_online_wechat_not_exist));
					submitControl = true;
				}
			} else if ("unionpay".equals(selectType)) { // 银联支付
				progressDialog.show();
				HouseApi.unionpayPay(ClientStateManager.getLoginToken(OrderPayActivity.this), orderCode, unionPayHandler);
			} else { // 其它未知类型
				PublicUtil
						.showToast(getString(R.string.pay_online_not_suport_promt));
				submitControl = true;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// A free order goes straight to the success layout using the intent's payType. The rest of
		// onStart is skipped: recharge detection, the title and the list request.
		if (isFree) {
			paySuccess(payType);
			payType = null;
		} else {
			// A payType extra reports an earlier attempt: with an errorMsg it is shown as a
			// failure, otherwise as a success. Both fields are then set to null so a later
			// onStart, such as after returning from another screen, does not show that result
			// again.
			if (StringUtils.isNotBlank(payType)) {
				if (StringUtils.isNotBlank(errorMsg)) {
					payFailed(payType, errorMsg);
					payType = null;
					errorMsg = null;
				} else {
					paySuccess(payType);
					payType = null;
				}

			}
			// A non-empty realPrice extra switches the screen into recharge mode and stores the
			// price for display; otherwise the stored recharge flag is turned off.
			// isRechargeBalance is only ever set to true here.
			String price = getIntent().getStringExtra("realPrice");
			if (price != null && !("".equals(price))) {
				isRechargeBalance = true;
				ClientStateManager.setTicketPrice(this, price);
				ClientStateManager.setRecharge(this, true);
			} else {
				ClientStateManager.setRecharge(this, false);
			}
			// There are three titles. A first payment gets the generated-order title. A repay or
			// recharge with no result yet gets the plain pay title and hides the order status row.
			// A repay or recharge coming back after a result gets the result title. Example:
			// repay=true with payStatus=PAY_FAILED falls through to the last branch.
			if (!repay && !isRechargeBalance) {
				txtTitle.setText(getString(R.string.pay_online_gen_title));
			} else if ((repay || isRechargeBalance) && payStatus == 0) {
				txtTitle.setText(getString(R.string.pay_online_title));
				layoutOrderStatus.setVisibility(View.GONE);
			} else {
				txtTitle.setText(getString(R.string.pay_online_result_title));
			}

			// 支付方式最初是没有的，打开了支付界面，先请求服务器拿到所有支付方式
			if (null == payments || payments.size() == 0) {
				progressDialog.show();
				HouseApi.getAllPayment(getPaymentHandler);
			} else if (!isRechargeBalance) {
				HouseApi.queryUserRemainMoney(ClientStateManager.getLoginToken(OrderPayActivity.this),checkBalanceHandler);
			}

			int marginPx = getResources().getDimensionPixelOffset(R.dimen.dimen_15);
			// Recharge mode shows the terms row and gives the submit button no bottom margin.
			// Otherwise the terms row is hidden and all four margins use dimen_15.
			if (isRechargeBalance) {
				paymentAmountTv.setText(ClientStateManager.getTicketPrice(this));
				tncLayout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnSubmit
						.getLayoutParams();
				layoutParams.setMargins(marginPx, marginPx, marginPx, 0);
				btnSubmit.setLayoutParams(layoutParams);
				tncShow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent tnc = new Intent(OrderPayActivity.this,
								TNCActivity.class);
						startActivity(tnc);
					}
				});
			} else {
				paymentAmountTv.setText(ClientStateManager.getTotalPrice(this));
				tncLayout.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnSubmit
						.getLayoutParams();
				layoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
				btnSubmit.setLayoutParams(layoutParams);
			}

		}

	}

	private void paySuccess(String payType) {
		submitControl = true;
		// A successful recharge opens RechargeBalanceActivity with the showtoast extra and closes
		// this screen, so none of the result layout below is used.
		if (isRechargeBalance) {
			Intent intent = new Intent();
			intent.setClass(this, RechargeBalanceActivity.class);
			intent.putExtra("showtoast", true);
			startActivity(intent);
			finish();
		} else {
			payStatus = PAY_SUCCESS;
			if (repay) {
				layoutOrderStatus.setVisibility(View.VISIBLE);
			}
			// 左侧的现在支付六个字
			txtPayable.setText(getString(R.string.pay_online_payment_amount));

			// 虚线实线的显示与隐藏
			payStateLineBottom.setVisibility(View.GONE);
			lineDotted.setVisibility(View.VISIBLE);
			lineSolid.setVisibility(View.GONE);
			// 支付列表
			layoutPayList.setVisibility(View.GONE);
			// Together with hiding layoutPayList just above, this replaces the selection controls
			// with the result controls. The layout weight of 1 goes to the button area here, while
			// payFailed gives it to the scroll view and keeps the list visible.
			layoutSubSubmit.setVisibility(View.GONE);
			layoutSubSubmit2.setVisibility(View.VISIBLE);
			btnSubmit2
					.setText(getString(R.string.pay_online_result_continue_shopping));
			// 固定返回按钮
			layoutSubmit.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// 滚动区域
			scrollviewPayment.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// 交易结果区域
			layoutErrorMessage.setVisibility(View.VISIBLE);
			// 界面上部标题
			txtTitle.setText(getString(R.string.pay_online_result_title));
			// 失败原因区域的显示与隐藏
			layoutPaymentFailReason.setVisibility(View.GONE);
			// 状态改为支付成功
			imageStateIcon.setImageResource(R.drawable.green_hook);
			txtState.setText(getString(R.string.pay_online_result_order_pay_success));
			// 支付方式显示与隐藏
			if (payType != null) {
				txtPaymentType.setText(payType);
				layoutPaymentType.setVisibility(View.VISIBLE);
			} else {
				layoutPaymentType.setVisibility(View.GONE);
			}

			// 设置支付金额
			paymentAmountTv.setText(ClientStateManager.getTotalPrice(this));
			// The order button appears only once a result is shown. For a repay it returns result
			// code 2 and closes the screen; otherwise it opens the order list in SEND mode.
			btnShowOrder.setVisibility(View.VISIBLE);
			btnShowOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (repay) {
						setResult(2);
					} else {
						Intent intent = new Intent(OrderPayActivity.this,
								OrderActivity.class);
						intent.putExtra("mode", OrderStateType.SEND);
						startActivity(intent);
					}
					finish();

				}
			});
			btnSubmit2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicUtil.showMarketView(OrderPayActivity.this);
					finish();
				}
			});
		}
	}

	private void payFailed(String payType, String errorMsg) {
		// payStatus is recorded first so that a later onStart and both back handlers see the
		// failure.
		submitControl = true;
		payStatus = PAY_FAILED;
		// Unlike paySuccess, this also shows the order status row in recharge mode.
		if (repay || isRechargeBalance) {
			layoutOrderStatus.setVisibility(View.VISIBLE);
		}
		// 虚线实线的显示与隐藏
		lineDotted.setVisibility(View.GONE);
		lineSolid.setVisibility(View.VISIBLE);
		// 按钮底封面的显示与隐藏
		layoutSubSubmit.setVisibility(View.GONE);
		layoutSubSubmit2.setVisibility(View.VISIBLE);
		// "再支付"按钮的处理
		btnSubmit2.setText(getString(R.string.pay_online_comfire_pay));

		// 滚动区域
		scrollviewPayment.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// 固定返回按钮
		layoutSubmit.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// 界面上部标题
		txtTitle.setText(getString(R.string.pay_online_result_title));

		// 交易失败区域
		layoutErrorMessage.setVisibility(View.VISIBLE);
		// 支付方式、失败原因区域的显示
		layoutPaymentType.setVisibility(View.VISIBLE);
		layoutPaymentFailReason.setVisibility(View.VISIBLE);
		// 支付方式
		txtPaymentType.setText(payType);
		// 失败原因
		txtPaymentFailReason.setText(errorMsg);
		// 显示支付失败的状态
		imageStateIcon.setImageResource(R.drawable.red_error);
		txtState.setText(getString(R.string.pay_online_result_order_pay_fail));
		// "查看订单"、"再支付"按钮的触发方法
		btnSubmit2.setOnClickListener(submitListener);
		// btnSubmit2 now reuses submitListener, so a retry pays with whatever entry is selected in
		// the still-visible method list and obeys the same guard. A failed recharge instead
		// restores the original submit area and leaves btnShowOrder as it was.
		if (isRechargeBalance) {
			layoutSubSubmit.setVisibility(View.VISIBLE);
			layoutSubSubmit2.setVisibility(View.GONE);
		} else {
			// Outside recharge mode, btnShowOrder returns result code 3 for a repay, or otherwise
			// opens the order list in PAY mode.
			btnShowOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (repay) {
						setResult(3);
					} else {
						Intent intent = new Intent(OrderPayActivity.this,
								OrderActivity.class);
						intent.putExtra("mode", OrderStateType.PAY);
						startActivity(intent);
					}
					finish();
				}
			});
		}
	}

	public void registerBroadcastReceiver() {
		registerReceiver(payService.getWXResultReceiver(),
				payService.getWXIntentFilter());
	}

	/**
	 * 查询余额
	 */
	AsyncHttpResponseHandler checkBalanceHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("OrderPayActivity", "response result = "
					+ responseString);
			try {
				ResultRemainMoney result = JSON.parseObject(responseString,
						ResultRemainMoney.class);
				// A response code of 0 counts as success. The balance text, built from two string
				// resources around formatPrice, is stored only on the "prepaid" entry. This
				// handler reads payments and paymentAdapter, so it must run after
				// getPaymentHandler has built them. Any exception here, including a null list,
				// ends in the server-busy toast.
				if (result.getResponseCode() == 0) {
					String balance = getString(R.string.pay_online_moon_ticket_balance)
							+ StringUtil.formatPrice(result.getRemainMoney())
							+ getString(R.string.pay_online_money);
					for (int i = 0; i < payments.size(); i++) {
						PaymentResult payment = payments.get(i);
						if (("prepaid").equals(payment.getPaymentEn())) {
							payment.setBalance(balance);
							payments.set(i, payment);
						}
						paymentAdapter.notifyDataSetChanged();
					}

				} else {
					PublicUtil.showErrorMsg(OrderPayActivity.this, result);
				}
			} catch (Exception e) {
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// 网络异常具体处理
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * 查询全部支付方式
	 */
	AsyncHttpResponseHandler getPaymentHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("OrderPayActivity", "response result = "
					+ responseString);
			try {
				ResultPayment result = JSON.parseObject(responseString,
						ResultPayment.class);
				if (result.getResponseCode() == 0) {
					// A new list replaces payments even when the server returns no methods, so the
					// next onStart requests them again.
					List<Payment> list = result.getPaymentList();
					payments = new ArrayList<PaymentResult>();
					if (list != null && list.size() > 0) {
						for (Payment p : result.getPaymentList()) {
							PaymentResult obj = new PaymentResult();
							obj.setPaymentCh(p.getPayCnName());
							obj.setPaymentEn(p.getPayName());
							// In recharge mode the "prepaid" entry is left out of the list, so the
							// adapter never shows it there.
							if (isRechargeBalance) {
								if ("prepaid".equals(p.getPayName())) {
									continue;
								}
							}
							// The entry whose key equals payTypeKey starts selected. The key is
							// then cleared, so only the first match is flagged and a later reload
							// selects nothing. Example: payTypeKey "wxpay" flags that entry and
							// then becomes null.
							if (p.getPayName().equals(payTypeKey)) {
								obj.setSelect(true);
								payTypeKey = null;
							}
							payments.add(obj);
						}

						// The constructor stores this same list object, so later changes to
						// selection or balance in payments appear after notifyDataSetChanged.
						paymentAdapter = new PaymentAdapter(
								OrderPayActivity.this, payments,
								R.layout.payment_list_item);
						listView.setAdapter(paymentAdapter);
						LibViewUtil.setListViewHeight(listView);
						// Marks the first load as done, which lets onResume dismiss the spinner
						// from now on.
						isInitView = false;
						// The balance lookup is chained after the list is built, because
						// checkBalanceHandler writes into these entries.
						if (!isRechargeBalance) {
							HouseApi.queryUserRemainMoney(ClientStateManager
									.getLoginToken(OrderPayActivity.this),
									checkBalanceHandler);
						}

					} else {
						LogUtils.e("test", "get all payment list is null!!!!!!!");
					}
				} else {
					PublicUtil.showErrorMsg(OrderPayActivity.this, result);
				}
			} catch (Exception e) {
				PublicUtil.showToastServerBusy();
			} finally {
				// The spinner shown in onStart is closed whether or not the response could be
				// parsed.
				progressDialog.dismiss();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// 网络异常具体处理
			progressDialog.dismiss();
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * 用于银联
	 */
	AsyncHttpResponseHandler unionPayHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("unionPayHandler", "response result = " + responseString);
			// The spinner is closed before parsing, so both the token path and the error path
			// leave it closed. The guard is released in finally.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultUnionPay unionPayResult = JSON.parseObject(responseString,
						ResultUnionPay.class);
				// PayService is called only when the code is 0, the success flag is set and a tn
				// value is present. Everything else goes to showErrorMsg.
				if (unionPayResult.getResponseCode() == 0 && unionPayResult.isSuccess
						&& unionPayResult.getTn() != null) {// unionPayResult.getTn(),也就是银联返回的订单号

					payService.unionPay(unionPayResult.getTn());
					LogUtils.i("unionPayHandler", "success unionPayHandler");

				} else {
					PublicUtil.showErrorMsg(OrderPayActivity.this, unionPayResult);
				}

			} catch (Exception e) {
				LogUtils.e("unionPayHandler", e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
			} finally {
				submitControl = true;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// 网络异常具体处理
			LogUtils.e("unionPayHandler", throwable.getMessage());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			submitControl = true;
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}
	};

	/**
	 * 余额支付
	 */
	AsyncHttpResponseHandler balancePayHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("OrderPayActivity", "response result = "
					+ responseString);
			try {
				ResultPrice result = JSON.parseObject(responseString,
						ResultPrice.class);
				// On code 0 the current order id is stored again, and the success layout is
				// labelled with pay_online_moon_ticket.
				if (result.getResponseCode() == 0) {
					ClientStateManager.setCurrentOrderId(OrderPayActivity.this,
							orderCode);
					// 弹出支付结果 为成功
					paySuccess(getString(R.string.pay_online_moon_ticket));
				} else if (result.getResponseCode() == 8005) {
					// 余额不足
					CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(
							OrderPayActivity.this);
					// For code 8005 the outcome depends on the dialog. The btn_cancel button shows
					// the failure layout, while ticket_purchasing opens RechargeBalanceActivity
					// and leaves this screen open with no result drawn. The finally block has
					// already reset the spinner and the guard while the dialog is up.
					dialog.setMessage(getString(R.string.ticket_insufficient_balance));
					dialog.setPositiveButton(getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 弹出支付结果 为失败
									payFailed(
											getString(R.string.pay_online_moon_ticket),
											getString(R.string.pay_online_moon_ticket_insufficient_balance));
								}
							});
					dialog.setNegativeButton(
							getString(R.string.ticket_purchasing),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											OrderPayActivity.this,
											RechargeBalanceActivity.class);
									startActivity(intent);
								}
							});
					dialog.setCancelable(false);
					dialog.show();
				} else if (result.getResponseCode() == 2204) {
					// Code 2204 shows the failure layout with the server's own message. Any other
					// non-zero code only shows the error and leaves the screen as it was.
					payFailed(getString(R.string.pay_online_moon_ticket),
							result.getResponseMsg());
				} else {
					PublicUtil.showErrorMsg(OrderPayActivity.this, result);
				}

			} catch (Exception e) {
				PublicUtil.showToastServerBusy();
			} finally {
				// Runs after every response that reached onSuccess, including the case where the
				// 8005 dialog is still open.
				progressDialog.dismiss();
				submitControl = true;
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e("test", "--------onFailure- statusCode=" + statusCode);
			submitControl = true;
			progressDialog.dismiss();
			// 网络异常具体处理
			PublicUtil.showToastServerOvertime();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		LibViewUtil.hideIM(listView);
		// Skipped until the first payment list arrives, because onResume runs right after onStart
		// has shown the spinner for that request.
		if (progressDialog != null && !isInitView) {
			progressDialog.dismiss();
		}
		/** 页面统计 */
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		// After a repay, back returns result code 4 on success and 3 on failure, then the default
		// handling closes the screen. After a failed first payment outside recharge mode, it opens
		// the order list in PAY mode instead and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK键
			if (repay && payStatus == PAY_SUCCESS) {
				setResult(4);
			} else if (repay && payStatus == PAY_FAILED) {
				setResult(3);
			} else if (!repay && payStatus == PAY_FAILED && !isRechargeBalance) {
				Intent intent = new Intent(OrderPayActivity.this,
						OrderActivity.class);
				intent.putExtra("mode", OrderStateType.PAY);
				startActivity(intent);
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, keyEvent);
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	private void setBackAction() {
		// The on-screen back arrow follows the same three cases as onKeyDown, but it always
		// finishes the screen itself, including when no result code is set.
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (repay && payStatus == PAY_SUCCESS) {
					setResult(4);
				} else if (repay && payStatus == PAY_FAILED) {
					setResult(3);
				} else if (!repay && payStatus == PAY_FAILED
						&& !isRechargeBalance) {
					Intent intent = new Intent(OrderPayActivity.this,
							OrderActivity.class);
					intent.putExtra("mode", OrderStateType.PAY);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	AsyncHttpResponseHandler aliPayHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("OrderPayActivity", "response result = "
					+ responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultAliPay aliPayResult = JSON.parseObject(responseString,
						ResultAliPay.class);
				// Only a code of 0 with the success flag and a non-empty payInfo is passed to
				// PayService together with orderCode. Everything else goes to showErrorMsg.
				if (aliPayResult.getResponseCode() == 0
						&& aliPayResult.isSuccess
						&& !StringUtils.isEmpty(aliPayResult.getPayInfo())) {

					payService.aliPay(aliPayResult.getPayInfo(), orderCode);
					LogUtils.i("OrderPayActivity", "success aliPayHandler");

				} else {
					PublicUtil.showErrorMsg(OrderPayActivity.this,
							aliPayResult);
				}

			} catch (Exception e) {
				LogUtils.e("OrderPayActivity", e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
			} finally {
				submitControl = true;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// 网络异常具体处理
			LogUtils.e("OrderPayActivity", throwable.getMessage());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			submitControl = true;
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}
	};

	AsyncHttpResponseHandler wxPayHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("OrderPayActivity", "response result = "
					+ responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultWXPayInfo wxPayResult = JSON.parseObject(responseString,
						ResultWXPayInfo.class);
				// Besides code 0 and the success flag, both result_code and return_code in payInfo
				// must equal SUCCESS, ignoring case. A null code throws inside the try and ends in
				// the server-busy toast.
				if (wxPayResult.getResponseCode() == 0
						&& wxPayResult.isSuccess
						&& wxPayResult.getPayInfo() != null
						&& wxPayResult.getPayInfo().getResult_code()
								.equalsIgnoreCase("SUCCESS")
						&& wxPayResult.getPayInfo().getReturn_code()
								.equalsIgnoreCase("SUCCESS")) {

					payService.wxPay(wxPayResult.getPayInfo(), orderCode);
					LogUtils.i("OrderPayActivity", "success wxPayHandler");

				} else {
					PublicUtil.showErrorMsg(OrderPayActivity.this, wxPayResult);
				}

			} catch (Exception e) {
				LogUtils.e("OrderPayActivity", e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
			} finally {
				submitControl = true;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// 网络异常具体处理
			LogUtils.e("OrderPayActivity", throwable.getMessage());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			submitControl = true;
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to payService together with orderCode, whatever the
		// request code.
		payService.unionPayOnActivityResult(requestCode, resultCode, data,
				orderCode);

	}

	@SuppressWarnings("unused")
	private boolean verify(String msg, String sign64, String mode) {
		// 公钥校验函数示例
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG);
		// Dismissing the spinner on every pause keeps it from staying up over another screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Binds payments to rows of payment_list_item, each with an icon, a name and a checkbox.
	 * Outside recharge mode the "prepaid" row also shows the balance line. Tapping a row, its icon
	 * or its checkbox keeps at most one entry selected.
	 */
	class PaymentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int layoutID; // 这个ID是我们设定Item的那个布局文件
		private Context mContext;
		private List<PaymentResult> payments;

		public PaymentAdapter(Context context, List<PaymentResult> payments,
				int layoutID) {
			this.mInflater = LayoutInflater.from(context);
			this.layoutID = layoutID;
			this.mContext = context;
			this.payments = payments;
		}

		@Override
		public int getCount() {
			return payments.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the PaymentResult; entries are read from
			// payments directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 这里就开始上ViewHolder啦
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(layoutID, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.payment_checkbox);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.payment_img);
				holder.txtView = (TextView) convertView
						.findViewById(R.id.payment_text);
				holder.txtBalance = (TextView) convertView
						.findViewById(R.id.txt_balance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 填充数据
			final PaymentResult payment = payments.get(position);
			final int index = position;
			// Checkbox state, name and balance visibility are set from the entry on every bind.
			// The icon is replaced only when getPaymentDrawable returns one.
			holder.checkBox.setChecked(payment.getSelect());
			Drawable img = getPaymentDrawable(payment);
			if (img != null) {
				holder.imageView.setImageDrawable(getPaymentDrawable(payment));
			}
			holder.txtView.setText(payment.getPaymentCh());
			if (!isRechargeBalance && payment.getBalance() != null
					&& "prepaid".equals(payment.getPaymentEn())) {
				holder.txtBalance.setVisibility(View.VISIBLE);
				holder.txtBalance.setText(payment.getBalance());
			} else {
				holder.txtBalance.setVisibility(View.GONE);
			}

			// A new listener is attached on every bind, capturing this row's index and checkbox.
			final CheckBox checkBox = holder.checkBox;
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox has already toggled itself by the time its click arrives, so only
					// clicks on the row or the icon toggle it here.
					if (!(v instanceof CheckBox)) {
						if (!checkBox.isChecked()) {
							checkBox.setChecked(true);
						} else {
							checkBox.setChecked(false);
						}
					}

					// Makes the selection exclusive: every other entry is cleared and this one
					// copies the checkbox state. Example: with entry 1 selected, tapping row 2
					// leaves only entry 2 selected. Tapping row 2 again clears it, so submit then
					// shows the pay_online_pay_type toast.
					for (int i = 0; i < payments.size(); i++) {
						PaymentResult payment = payments.get(i);
						if (i != index) {
							payment.setSelect(false);
						} else {
							payment.setSelect(checkBox.isChecked());
						}
						payments.set(i, payment);
					}
					paymentAdapter.notifyDataSetChanged();
				}
			};
			convertView.setOnClickListener(clickListener);
			holder.imageView.setOnClickListener(clickListener);
			holder.checkBox.setOnClickListener(clickListener);

			return convertView;
		}

		/**
		 * Maps the four known keys to their icons; any other key, including null, gives null.
		 */
		public Drawable getPaymentDrawable(final PaymentResult payment) {
			String v = payment.getPaymentEn();
			if (("prepaid").equals(v))
				return getResources().getDrawable(R.drawable.payment_ticket);
			else if (("alipay").equals(v))
				return getResources().getDrawable(R.drawable.payment_alipay);
			else if (("wxpay").equals(v))
				return getResources().getDrawable(R.drawable.payment_wechat);
			else if (("unionpay").equals(v))
				return getResources().getDrawable(R.drawable.payment_online);

			return null;
		}

		// 这是ViewHolder的使用方法，固定的流程，而且实质也很简单，主要是将Item布局进行缓存。
		// 将布局中控件存在一个ViewHolder的对象当中，然后存到那个item布局中。（setTag）
		// 下次取的时候，直接getTag拿出行，复用convertView。
		class ViewHolder {
			CheckBox checkBox;
			ImageView imageView;
			TextView txtView;
			TextView txtBalance;
		}
	}
}
