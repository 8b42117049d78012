/*
 * Shows the details of one order. The order comes either as a serialized extra or, failing that,
 * is fetched by order code with the login token. The screen is then filled with prices, address,
 * times, state-specific buttons, a foldable product list, the latest logistics line and the
 * receive code. The current OrderInfo lives in the shared item field, which every click listener
 * and response handler reads, and which a successful detail reply replaces before setData redraws
 * the screen. The three asynchronous handlers parse JSON replies and treat response code 0 as
 * success. Cancel, receive and payment outcomes close the screen through back, handing a result
 * code to the caller.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.adapter.AccountOrderProductAdapter;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.Logistics;
import cn.com.daltator.bluehouse.api.model.LogisticsInfo;
import cn.com.daltator.bluehouse.api.model.OrderInfo;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.api.model.ReceiveCode;
import cn.com.daltator.bluehouse.api.model.ResultLogisticsInfo;
import cn.com.daltator.bluehouse.api.model.ResultOrderInfo;
import cn.com.daltator.bluehouse.api.model.ResultReceiveCode;
import cn.com.daltator.bluehouse.api.model.cart.GoodAndGifInfo;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.order.OrderPayActivity;
import cn.com.daltator.bluehouse.utils.DateUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.widget.ReceiveCodeDialog;
import cn.com.daltator.lib.callback.CodeDialogCallback;
import cn.com.daltator.lib.utils.LibViewUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends Activity {

	/**
	 * Used both as the log tag and as the page name sent to MobclickAgent on resume and pause.
	 */
	private String TAG = "OrderDetailsActivity";
	/**
	 * Reference to this activity, so anonymous listeners and handlers can pass it as the Context.
	 */
	private OrderDetailsActivity main;
	/**
	 * Stays null until the intent extra or a successful detail reply supplies it. Each later
	 * detail reply replaces it wholesale.
	 */
	private OrderInfo item;

	private TextView txtOrderCode, txtMoney, txtMoneyPay, txtReceiveTime,
			txtName, txtPhone, txtAddr, txtCreateTime, txtPayTime,
			txtDeliveryTime, txtState, txtLogistics, txtPayType, txtMoneyContent,
			txtRecommendCode, txtNotes, txtProductCount, txtTotalDiscountFee,
			txtPostFee, txtLogisticsTime, txtCouponMoney;
	private LinearLayout layoutLogistics, layoutListMore, layoutQrcode, layoutCancel;
	private Button btnGrey, btnRed, btnCancel;
	private ListView listViewProduct;
	private AccountOrderProductAdapter productAdapter;
	/** 是否打开折叠列表 */
	private boolean isOpenlist;
	private ImageView imgListIcon, imgQrcode;
	private TextView txtQrcode;
	private CommonProgressDialog progressDialog;
	/**
	 * Holds the code used to refetch after a login returns. It is set from the intent, or from
	 * item in setData.
	 */
	private String orderCode;
	/**
	 * Number of product rows shown while the list is folded; with more products than this, the
	 * fold control appears.
	 */
	private static final int SHOW_PRODUCT_COUNT = 2;
	/**
	 * Products and gifts built from item by PublicUtil. Both setAdapter and changeAdapter count
	 * hidden pieces from this list.
	 */
	private List<GoodAndGifInfo> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_order_details);
		main = this;
		ActivityManager.getInstance().pushOneActivity(this);
		// init must run before setItem, because setData writes into the views that init looks up
		// and needs progressDialog to exist.
		init();
		setItem();
	}

	/**
	 * Prefers a full OrderInfo passed under the extra "item". Without it, the screen reads
	 * "orderCode" and loads the order from the server, so the views stay at their layout defaults
	 * until detailHandler calls setData.
	 */
	private void setItem() {
		if (this.getIntent() == null) {
			PublicUtil.showToast(getString(R.string.order_detail_no_data));
		} else {
			item = (OrderInfo) this.getIntent().getSerializableExtra("item");
			if (item != null) {
				setData();
			} else {
				orderCode = this.getIntent().getStringExtra("orderCode");
				LogUtils.d(TAG, "get orderCode : " + orderCode);
				// Passing true means a missing login token opens the login screen with request
				// code 1. onActivityResult then refetches.
				getItemByCode(orderCode, true);
			}
		}
	}

	private void init() {

		txtOrderCode = (TextView) findViewById(R.id.txt_order_code);
		txtMoney = (TextView) findViewById(R.id.txt_money);
		txtMoneyPay = (TextView) findViewById(R.id.txt_money_pay);
		txtMoneyContent = (TextView) findViewById(R.id.txt_money_content);
		txtCreateTime = (TextView) findViewById(R.id.txt_createtime);
		txtPayTime = (TextView) findViewById(R.id.txt_paytime);
		txtDeliveryTime = (TextView) findViewById(R.id.txt_deliverytime);
		txtReceiveTime = (TextView) findViewById(R.id.txt_receivetime);

		txtName = (TextView) findViewById(R.id.txt_name);
		txtPhone = (TextView) findViewById(R.id.txt_phone);
		txtAddr = (TextView) findViewById(R.id.txt_addr);
		txtState = (TextView) findViewById(R.id.txt_state);
		txtLogistics = (TextView) findViewById(R.id.txt_logistics);
		txtLogisticsTime = (TextView) findViewById(R.id.txt_logistics_time);
		txtPayType = (TextView) findViewById(R.id.txt_pay_type);
		txtRecommendCode = (TextView) findViewById(R.id.txt_recommend_code);
		txtNotes = (TextView) findViewById(R.id.txt_notes);
		txtProductCount = (TextView) findViewById(R.id.txt_product_count);
		txtTotalDiscountFee = (TextView) findViewById(R.id.txt_discount_fee);
		txtPostFee = (TextView) findViewById(R.id.txt_post_fee);
		txtCouponMoney = (TextView) findViewById(R.id.txt_cuppon_money);

		layoutLogistics = (LinearLayout) findViewById(R.id.layout_logistics);
		layoutListMore = (LinearLayout) findViewById(R.id.layout_list_more);
		layoutQrcode = (LinearLayout) findViewById(R.id.layout_qrcode);
		layoutCancel = (LinearLayout) findViewById(R.id.layout_cancel);
		
		imgListIcon = (ImageView) findViewById(R.id.img_list_icon);
		txtQrcode = (TextView) findViewById(R.id.txt_qrcode);
		imgQrcode = (ImageView) findViewById(R.id.img_qrcode);

		btnGrey = (Button) findViewById(R.id.btn_grey);
		btnRed = (Button) findViewById(R.id.btn_red);
		btnCancel = (Button) findViewById(R.id.btn_cancel_order);

		// Not cancelable, so the user cannot close it while a request runs. It is closed by the
		// handlers, onPause and onStop.
		progressDialog = new CommonProgressDialog(main);
		progressDialog.setCancelable(false);
		setBackAction();
	}

	/**
	 * 对话框关闭后重新获取订单详情
	 */
	CodeDialogCallback cb = new CodeDialogCallback() {
		@Override
		public void dismissResult() {
			super.dismissResult();
			getItemByCode(item.getOuterCode(), true);
		};
	};

	/**
	 * With no token, this opens login with request code 1. With a token, an item and a non-empty
	 * outer code, it shows the progress dialog and asks for the receive code, which
	 * receiveCodeHandler stores into item. In any other case nothing happens.
	 */
	private void refreshReceiveCode() {
		String token = ClientStateManager.getLoginToken(main);
		if (StringUtils.isEmpty(token)) {
			PublicUtil.showLoginForResult(main, 1);
		} else if (item != null && !StringUtils.isEmpty(item.getOuterCode())) {
			if (progressDialog != null) {
				progressDialog.show();
			}
			HouseApi.getReceiveCode(token, item.getOuterCode(),
					receiveCodeHandler);
		}
	}

	/**
	 * Runs on the first load and again after every successful detail fetch, so the listeners and
	 * texts are simply set anew each time. The four calls at the end run after the plain fields
	 * because setState overwrites some of them.
	 */
	private void setData() {
		if (item != null) {
			// 查看物流跳转
			layoutLogistics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toLogisticsPage();
				}
			});
			
			layoutListMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAdapter();
				}
			});

			// Keeps orderCode in step with the displayed order, so a refetch after login asks for
			// this same order.
			orderCode = item.getOuterCode();
			txtOrderCode.setText(orderCode);

			txtCouponMoney.setText(PublicUtil.getPriceFrom(item.getCouponDiscount(),
					getResources().getDimensionPixelOffset(R.dimen.price_12)));
			// 商品总价
			txtMoney.setText(PublicUtil.getPriceFrom(
					item.getTotalMarketPrice(),
					getResources().getDimensionPixelOffset(R.dimen.price_12)));
			// Shows the paid total here. For a PAY-state order, setState later replaces it with
			// the amount still needed.
			txtMoneyPay.setText(PublicUtil.getPriceFrom(
					item.getPayTotal(),
					getResources().getDimensionPixelOffset(R.dimen.price_15)));
			// 活动优惠
			txtTotalDiscountFee.setText(PublicUtil.getPriceFrom(
					item.getActivityDiscount(),
					getResources().getDimensionPixelOffset(R.dimen.price_12)));
			// 运费
			txtPostFee.setText(PublicUtil.getPriceFrom(item.getPostFee(),
					getResources().getDimensionPixelOffset(R.dimen.price_12)));

			txtName.setText(item.getReceiver());
			txtPhone.setText(item.getReceiverMobile());
			txtAddr.setText(getString(R.string.order_detail_address)
					+ item.getProvinceName() + item.getCityName()
					+ item.getCountyName() + item.getStreetName()
					+ item.getVillageName() + item.getAddress());

			txtCreateTime.setText(getString(R.string.order_createtime)
					+ DateUtil.getOrderTime(item.getCreateTime()));

			txtPayType.setText(getString(R.string.order_pay_type)
					+ item.getPayType());
			txtPayTime.setText(getString(R.string.order_paytime)
					+ DateUtil.getOrderTime(item.getPayTime()));
			txtDeliveryTime.setText(getString(R.string.order_deliverytime)
					+ DateUtil.getOrderTime(item.getConsignTime()));
			txtReceiveTime.setText(getString(R.string.order_receivetime)
					+ DateUtil.getOrderTime(item.getReceiveTime()));
			// The recommendation code and buyer message overwrite the layout text only when they
			// are non-empty.
			if (!StringUtils.isEmpty(item.getRecommendCode())) {
				txtRecommendCode.setText(item.getRecommendCode());
			}
			if (!StringUtils.isEmpty(item.getBuyerMsg())) {
				txtNotes.setText(item.getBuyerMsg());
			}
			// The receive code and logistics sections both hide themselves for PAY and CANCEL
			// states, checked against the raw state string.
			setState(item.getState());
			setReceiveCodeLayout();
			setLogistics();
			setAdapter();
		}
	}

	/**
	 * Builds the product list from item each time it is called. When there are more than two
	 * entries, only the first two rows are shown, and txtProductCount reports how many pieces are
	 * hidden.
	 */
	private void setAdapter() {
		listViewProduct = (ListView) findViewById(R.id.listview_product);
		listViewProduct.setFocusable(false);
		items = PublicUtil.getGoodAndGifInfo(item);
		productAdapter = new AccountOrderProductAdapter(main, items);
		// 如果商品列表数量大于显示数量,则显示隐藏按钮
		if (items.size() > SHOW_PRODUCT_COUNT) {
			productAdapter.setCount(SHOW_PRODUCT_COUNT);
			layoutListMore.setVisibility(View.VISIBLE);
			int count = 0;
			for (int i = 0; i < items.size(); i++) {
				// Only indexes 2 and up are hidden. With item nums 1, 2, 3, 1 and 4 the hidden
				// total is 3+1+4=8, summed by piece count rather than by rows.
				if (i > (SHOW_PRODUCT_COUNT -1)) {
					GoodAndGifInfo info = items.get(i);
					count += info.getNum();
				}
			}
			txtProductCount.setText(String.format(getString(R.string.order_product_count_content), count));
		}
		listViewProduct.setAdapter(productAdapter);
		// Called after the adapter is set, and again in changeAdapter whenever the number of shown
		// rows changes.
		LibViewUtil.setListViewHeight(listViewProduct);
	}

	/**
	 * 切换折叠状态
	 */
	private void changeAdapter() {
		// isOpenlist starts false, so the first tap takes the else branch and expands to every
		// item; the next tap folds back to two rows and recounts the hidden pieces.
		if (isOpenlist && (items.size() > SHOW_PRODUCT_COUNT)) {
			productAdapter.setCount(SHOW_PRODUCT_COUNT);
			imgListIcon.setImageResource(R.drawable.arrow_down);
			int count = 0;
			for (int i = 0; i < items.size(); i++) {
				if (i > (SHOW_PRODUCT_COUNT -1)) {
					GoodAndGifInfo info = items.get(i);
					count += info.getNum();
				}
			}
			txtProductCount.setText(String.format(getString(R.string.order_product_count_content), count));
		} else {
			productAdapter.setCount(items.size());
			imgListIcon.setImageResource(R.drawable.arrow_up);
			txtProductCount.setText("");
		}
		
		// The flag is flipped after the branch, so it records the state just applied.
		isOpenlist = !isOpenlist;
		// The adapter's count changed, so it must be told to redraw before the height is
		// recomputed.
		productAdapter.notifyDataSetChanged();
		
		LibViewUtil.setListViewHeight(listViewProduct);
	}

	/**
	 * 根据订单ID查询订单详情
	 */
	private void getItemByCode(String orderCode, boolean isToLogin) {
		// isToLogin is false when called after a login returns, so a token that is still missing
		// does not reopen the login screen over and over.
		String token = ClientStateManager.getLoginToken(main);
		if (StringUtils.isEmpty(token)) {
			if(isToLogin){
				PublicUtil.showLoginForResult(main, 1);
			}
		} else {
			if (!StringUtils.isEmpty(orderCode)) {
				if (progressDialog != null) {
					progressDialog.show();
				}
				// The reply arrives in detailHandler, which closes this dialog.
				HouseApi.getById(token, orderCode, detailHandler);
			} else {
				// 该订单信息为空
				PublicUtil.showToast(getString(R.string.order_detail_no_data));
			}
		}
	}

	/**
	 * Closes the progress dialog first, then parses. Any exception while parsing or redrawing,
	 * including a reply that fails to parse, ends in the server-busy toast rather than a crash.
	 */
	AsyncHttpResponseHandler detailHandler = new TextHttpResponseHandler("UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "getByState result = " + responseString);
			if (progressDialog != null)
				progressDialog.dismiss();
			try {
				ResultOrderInfo orderResult = JSON.parseObject(responseString,
						ResultOrderInfo.class);
				if (orderResult.getResponseCode() == 0) {
					LogUtils.d(TAG, "success to get order");
					// Replaces the shared order, so every listener set up earlier now reads the
					// fresh data once setData runs again.
					item = orderResult.getOrderInfo();
					if (item != null) {
						setData();
					} else {
						PublicUtil.showToast(getString(R.string.order_detail_no_data));
					}
				} else {
					PublicUtil.showErrorMsg(main, orderResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// A failed transport closes the dialog and shows the timeout toast; no retry is made.
			LogUtils.e(TAG, throwable.getMessage());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			PublicUtil.showToastServerOvertime();
		}

	};

	/**
	 * Fetched without the progress dialog, so the rest of the screen stays usable while logistics
	 * load.
	 */
	AsyncHttpResponseHandler logisticsHandler = new TextHttpResponseHandler(
			"UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "getLogistics result = " + responseString);
			try {

				ResultLogisticsInfo logisticsInfoResult = JSON.parseObject(
						responseString, ResultLogisticsInfo.class);
				if (logisticsInfoResult.getResponseCode() == 0) { // 成功
					LogisticsInfo logisticsInfo = logisticsInfoResult
							.getLogisticsList();
					if (logisticsInfo != null) {
						List<Logistics> lists = logisticsInfo.getItemList();
						if (lists != null && lists.size() > 0) {
							// 获取最新一条物流信息
							Logistics lastLogistics = lists.get(lists.size() - 1);
							// Takes the last element, at index size-1, as the newest entry; with
							// three entries, the third one's message is shown.
							txtLogistics.setText(lastLogistics.getDeliveryMessage());
							// The time view becomes visible only when the entry carries a
							// non-empty time.
							if (!StringUtils.isEmpty(lastLogistics.getTime())) {
								txtLogisticsTime.setVisibility(View.VISIBLE);
								txtLogisticsTime.setText(lastLogistics.getTime());
							}
						}
					}
				} else {
					PublicUtil.showErrorMsg(main, logisticsInfoResult);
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
			PublicUtil.showToastServerOvertime();
		}

	};
	
	/**
	 * On success, this stores the receive code into the current item and redraws the receive code
	 * section. If item is null, the reply is dropped.
	 */
	AsyncHttpResponseHandler receiveCodeHandler = new TextHttpResponseHandler("UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "getReceiveCode result = " + responseString);
			if (progressDialog != null)
				progressDialog.dismiss();
			try {

				ResultReceiveCode receiveCodeResult = JSON.parseObject(
						responseString, ResultReceiveCode.class);
				if (receiveCodeResult.getResponseCode() == 0) { // 成功
					ReceiveCode receiveCode = receiveCodeResult.getReceiveCode();
					if(item != null) {
						item.setReceiveCode(receiveCode);
						setReceiveCode();
					}
				} else {
					PublicUtil.showErrorMsg(main, receiveCodeResult);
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

	/**
	 * Each matched state hides the time rows that do not apply yet and wires the grey and red
	 * buttons. States not matched here keep the layout's defaults. The state label changes only
	 * when the string maps to a known OrderStateType.
	 */
	public void setState(String state) {

		OrderStateType orderStateType = PublicUtil.getOrderStateType(state);
		if (OrderStateType.PAY.equals(orderStateType)) {
			txtPayType.setVisibility(View.GONE);
			txtPayTime.setVisibility(View.GONE);
			txtDeliveryTime.setVisibility(View.GONE);
			txtReceiveTime.setVisibility(View.GONE);
			layoutCancel.setVisibility(View.GONE);
			
			txtMoneyContent.setText(getString(R.string.order_detail_pay_total));
			// An unpaid order shows the amount still needed instead of the paid total set in
			// setData.
			txtMoneyPay.setText(PublicUtil.getPriceFrom(
					item.getNeedPay(),
					getResources().getDimensionPixelOffset(R.dimen.price_15)));
			
			btnGrey.setVisibility(View.VISIBLE);
			btnRed.setVisibility(View.VISIBLE);

			btnGrey.setText(getString(R.string.order_cancle_btn));
			btnRed.setText(getString(R.string.order_pay_btn));
			// 取消按钮
			btnGrey.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks OrderStateManager to cancel. Its doPost callback marks the local item
					// canceled and returns RESULT_OK, so the caller can refresh its list.
					new OrderStateManager(main, progressDialog)
							.setListener(new OrderStateManager.OrderStateManagerListener() {

								@Override
								public void doPost() {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									item.setState(OrderStateType.CANCEL
											.getValue());
									back(RESULT_OK);
								}
							}).changeOrderState(item.getOuterCode(),
									OrderStateManager.StateType.CANCEL);
				}
			});
			// 去支付按钮
			btnRed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payOrder();
				}
			});

		} else if (OrderStateType.SEND.equals(orderStateType)) {
			txtDeliveryTime.setVisibility(View.GONE);
			txtReceiveTime.setVisibility(View.GONE);

		} else if (OrderStateType.SEND_PART.equals(orderStateType)
				|| OrderStateType.RECEIVE.equals(orderStateType)) {
			txtReceiveTime.setVisibility(View.GONE);
			btnGrey.setVisibility(View.VISIBLE);
			btnRed.setVisibility(View.VISIBLE);

			btnGrey.setText(getString(R.string.order_logistics_btn));
			btnRed.setText(getString(R.string.order_receive_btn));

			// 查看物流跳转
			btnGrey.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toLogisticsPage();
				}
			});
			// 收货操作
			btnRed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirms receipt. Once that succeeds, the local item moves to the COMMENT
					// state and the screen returns RESULT_OK.
					new OrderStateManager(main, progressDialog)
							.setListener(new OrderStateManager.OrderStateManagerListener() {

								@Override
								public void doPost() {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									item.setState(OrderStateType.COMMENT
											.getValue());
									back(RESULT_OK);
								}
							}).changeOrderState(item.getOuterCode(),
									OrderStateManager.StateType.RECEIVE);
				}
			});
		} else if (OrderStateType.CANCEL.equals(orderStateType)) {
			txtPayType.setVisibility(View.GONE);
			txtPayTime.setVisibility(View.GONE);
			txtDeliveryTime.setVisibility(View.GONE);
			txtReceiveTime.setVisibility(View.GONE);
			layoutCancel.setVisibility(View.GONE);
		}
		
		// 取消订单功能
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the cancel screen without any extras about this order.
				Intent intent = new Intent();
				intent.setClass(main, CancelOrderActivity.class);
				startActivity(intent);
			}
		});

		if (orderStateType != null) {
			txtState.setText(orderStateType.getName());
		}
	}

	/**
	 * A click with no stored code fetches one. A click with a stored code shows it in a dialog,
	 * and closing the dialog fetches the code again so its used state stays current. Unpaid and
	 * canceled orders hide the section; all others fetch the code at once.
	 */
	private void setReceiveCodeLayout() {
		if (item != null) {
			layoutQrcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 弹出领券码
					if (item.getReceiveCode() == null || StringUtils.isEmpty(item.getReceiveCode().getCode())) {
						refreshReceiveCode();
					} else {
						ReceiveCodeDialog receiveCodeDialog = new ReceiveCodeDialog(main,
								item.getReceiveCode().getCode(),
								new CodeDialogCallback() {
									@Override
									public void dismissResult() {
										super.dismissResult();
										refreshReceiveCode();
									}
								});
						receiveCodeDialog.show(getFragmentManager(), "orderDetail");
					}
					
				}
			});
			//只有待支付及已取消的订单不显示领券码
			if (OrderStateType.PAY.getValue().equals(item.getState()) || OrderStateType.CANCEL.getValue().equals(item.getState())) {
				layoutQrcode.setVisibility(View.GONE);
			} else {
				refreshReceiveCode();
			}
		}
	}

	/**
	 * A code whose state is "used" hides the image and stops the section from reacting to clicks;
	 * any other state shows it and makes it clickable again.
	 */
	private void setReceiveCode() {
		if (item.getReceiveCode() != null) {
			if ("used".equals(item.getReceiveCode().getState())) {
				imgQrcode.setVisibility(View.GONE);
				txtQrcode.setText(getString(R.string.order_qrcode_content_used));
				layoutQrcode.setClickable(false);
			} else {
				imgQrcode.setVisibility(View.VISIBLE);
				txtQrcode.setText(getString(R.string.order_qrcode_content_usable));
				layoutQrcode.setClickable(true);
			}
		}
	}

	/**
	 * Requests logistics only for orders with a code that are neither unpaid nor canceled. The
	 * reply fills the summary line through logisticsHandler.
	 */
	private void setLogistics() {
		// 当订单状态为待支付或已取消时,不显示物流信息
		if(item != null && item.getOuterCode() != null) {
			if (OrderStateType.PAY.getValue().equals(item.getState()) || OrderStateType.CANCEL.getValue().equals(item.getState())) {
				layoutLogistics.setVisibility(View.GONE);
			} else {
				HouseApi.getLogistics(item.getOuterCode(), logisticsHandler);
			}
		}
	}

	/**
	 * Stores the amount still needed in ClientStateManager, then opens the payment screen with
	 * "repay" set and request code 2. Its result is mapped in onActivityResult.
	 */
	public void payOrder() {
		LogUtils.v(TAG, "pay for order id:" + item.getOuterCode());
		ClientStateManager.setTotalPrice(main,
				PublicUtil.getPriceFrom(item.getNeedPay()));

		Intent intent = new Intent();
		intent.putExtra("ordercode", item.getOuterCode());
		intent.putExtra("recommendedCode", item.getRecommendCode());
		intent.putExtra("repay", true);
		intent.setClass(this, OrderPayActivity.class);
		startActivityForResult(intent, 2);
	}

	private void toLogisticsPage() {
		if(item != null && item.getOuterCode() != null) {
			Intent intent = new Intent();
			intent.setClass(main, LogisticsActivity.class);
			intent.putExtra("orderCode", item.getOuterCode());
			startActivity(intent);
		}
				
	}

	/**
	 * Sets the result code before finishing, so the caller receives it.
	 */
	private void back(int resultCode) {
		this.setResult(resultCode);
		finish();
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

	/**
	 * 捕获按下返回键的选项
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here, and it returns RESULT_CANCELED. Auto-repeat
		// events and other keys go to the default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back(RESULT_CANCELED);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Payment results 2 and 4 are passed on unchanged and 3 becomes RESULT_CANCELED; any other
		// payment result leaves the screen open. Request code 1, from login, refetches the order
		// without prompting for login again.
		if (requestCode == 2) {
			switch (resultCode) {
			case 2:
				back(2);
				break;
			case 4:
				back(4);
				break;
			case 3:
				back(RESULT_CANCELED);
				break;
			}
		} else if (requestCode == 1) {
			// 登录返回后刷新页面
			getItemByCode(orderCode, false);
		}
	}

	@Override
	protected void onStop() {
		// Closes any progress dialog left open when the screen stops.
		super.onStop();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		// Starts MobclickAgent page tracking; onPause ends it under the same TAG.
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		// Also closes the progress dialog, so it is not left showing while the screen is in the
		// background.
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		MobclickAgent.onPageEnd(TAG);
	}
}
