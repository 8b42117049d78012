/*
 * Checkout screen: it reads a ResultCartSettle passed in the launching intent, shows the delivery
 * address, goods and gifts, prices, coupon and payment choices, and then creates the order and
 * starts payment. onCreate builds the payment list and fills the goods and prices, then requests
 * the usable coupons. Address and coupon choices come back through onActivityResult, and
 * changeResponse redraws prices and balance tips from them. Submitting runs onClick, then
 * showInputPsw, then HouseApi.genOrderAndPay; genOrderHandler either hands off to PayService
 * (whose outcome returns through payResult) or opens OrderPayActivity through goToOrderPayPage. A
 * static lock flag blocks further clicks until a handler, a dialog, onResume or onRestart clears
 * it.
 */
package cn.com.daltator.bluehouse.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.OrderActivity;
import cn.com.daltator.bluehouse.account.RechargeBalanceActivity;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.Address;
import cn.com.daltator.bluehouse.api.model.BuyItem;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.api.model.PaymentResult;
import cn.com.daltator.bluehouse.api.model.ResultOrderBase;
import cn.com.daltator.bluehouse.api.model.ResultPrice;
import cn.com.daltator.bluehouse.api.model.ResultRemainMoney;
import cn.com.daltator.bluehouse.api.model.ResultUserCoupon;
import cn.com.daltator.bluehouse.api.model.UserCoupon;
import cn.com.daltator.bluehouse.api.model.WXPayInfo;
import cn.com.daltator.bluehouse.api.model.cart.GiftItem;
import cn.com.daltator.bluehouse.api.model.cart.GoodAndGifInfo;
import cn.com.daltator.bluehouse.api.model.cart.PayResponse;
import cn.com.daltator.bluehouse.api.model.cart.ResultCartSettle;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.service.IPayResult;
import cn.com.daltator.bluehouse.service.PayService;
import cn.com.daltator.bluehouse.utils.ImageUtil;
import cn.com.daltator.bluehouse.utils.InputTools;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PaymentListUtil;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.bluehouse.widget.MaxLengthWatcher;
import cn.com.daltator.lib.utils.LibViewUtil;
import cn.com.daltator.lib.utils.MD5Util;
import cn.com.daltator.lib.view.CommonAlertDialog;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 结算页面
 *
 */
public class OrderSettleAccountsActivity extends Activity implements OnClickListener {

	/**
	 * Used as the log tag and as the page name passed to MobclickAgent in onResume and onPause.
	 */
	private String 				TAG = "OrderSettleAccountsActivity";
	private Context 			mContext;

	/**
	 * Shown while genOrderAndPay runs; genOrderHandler dismisses it on success, error and failure.
	 */
	private CommonProgressDialog 	progressDialog;
	/**
	 * Made non-cancelable in onCreate; shown while the price-with-coupon query runs after the user
	 * switches payment with a coupon applied.
	 */
	private CommonProgressDialog 	progressDialogNotCancel;
	/**
	 * Created in onCreate with payResult as its callback; its WX result receiver is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private PayService 			payService ;

	/**
	 * Set by genOrderHandler; payResult and the union-pay forwarding in onActivityResult read it
	 * later, so they rely on an order having been generated first.
	 */
	private ResultOrderBase 	resultOrderBase;
	/**
	 * Null until a default address or a picked address supplies an id; sent both to the address
	 * picker and to genOrderAndPay.
	 */
	private String 				addressId = null;
	/**
	 * Static, so it is shared by every instance of this screen. onClick sets it first and returns
	 * at once while it is true; it is cleared by most onClick branches, by the order handler, the
	 * dialogs, onResume and onRestart.
	 */
	private static 	boolean 			lock;
	private LinearLayout 		addressLayout;
	private ListView 			listView;
	private ImageView 			upDownImage;
	private TextView 			nameTv,
								phoneTv,
								addressTv,
								txtCouponAvailable,
								txtPriceOfGoods,
								txtTotalPrice,
								txtTotalAmount,
								txtFavourable,
								txtFreight,
								txtBalanceTips,
								txtPayAction;

	private LinearLayout layoutAddressNull,
								layoutAddressNotNull,
								layoutOthersPayment,
								layoutGoodsList,
								layoutCoupon,
								layoutBalanceTips;
	private RelativeLayout		layoutShowGoods;

	private ListView 			goodsListView;
	private Button 				orderSubmitBtn;
	private EditText			etRecommendedCode,
								etRemarksMessage ;
	private View 				viewGoodsBottom;
	/**
	 * Settle data from the intent extra "result"; the base prices are restored from it when the
	 * user drops a coupon in the mutex dialog.
	 */
	private ResultCartSettle result;
	/**
	 * Public static, filled by queryUsableCouponHandler only when the list is non-empty; onRestart
	 * resets each coupon's select flag.
	 */
	public static List<UserCoupon> userCoupons;
	private UserCoupon userCoupon;
	/**
	 * Number of usable coupons, 0 when none came back; a value of 0 blocks opening the coupon
	 * picker, and the value appears in the coupon hint.
	 */
	private int couponCount = 0;
	/**
	 * Empty string means no coupon; on submit it is still added as the single element of
	 * couponCodes.
	 */
	private String couponCode = "";
	/**
	 * Backing list of PaymentAdapter, which reads this field directly; the selection lives in each
	 * PaymentResult's select flag.
	 */
	private List<PaymentResult> payments;

	private PaymentAdapter paymentAdapter;
	/**
	 * Display name of the payment tapped while a coupon is applied; showMutexDialog uses it when
	 * called with fromCoupon false.
	 */
	private String clickPayment;
	private List<GoodAndGifInfo> items;
	private GoodsAdapter goodsAdapter;
	/**
	 * Becomes true once genOrderHandler sees response code 0; only then are activity results
	 * forwarded to payService.unionPayOnActivityResult.
	 */
	private boolean genOrderSuccess;
	
	/**
	 * Set in onCreate only when an account exists and the default payment is prepaid;
	 * changeResponse and the mutex dialog's confirm button overwrite it. showInputPsw compares it
	 * with mBalance.
	 */
	private int mTotalPrice = 0;
	/**
	 * Set in onCreate under the same condition as mTotalPrice, and updated by checkBalanceHandler
	 * after a recharge.
	 */
	private int mBalance = 0;

	/**
	 * The order of steps matters: the balance tips are decided before the payment list, because
	 * the list branch tests their visibility, and setGoodsData runs before setPrice, because
	 * setPrice sums the items it builds.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_settle_accounts);
		ActivityManager.getInstance().pushOneActivity(this);
		mContext = this;
		payService = new PayService(this, payResult);
		// PayService must exist before this line, because its receiver and filter are read here.
		registerReceiver(payService.getWXResultReceiver(), payService.getWXIntentFilter());
		progressDialog = new CommonProgressDialog(mContext);
		progressDialogNotCancel = new CommonProgressDialog(mContext);
		progressDialogNotCancel.setCancelable(false);

		// The extra is expected to be present, because result is dereferenced right after without
		// a null check.
		result  = (ResultCartSettle)getIntent().getSerializableExtra("result");
		upDownImage = (ImageView) findViewById(R.id.up_down_img);
		layoutShowGoods = (RelativeLayout) findViewById(R.id.show_hide_goods_layout);
		layoutGoodsList = (LinearLayout) findViewById(R.id.goods_list_layout);
		txtPriceOfGoods = (TextView) findViewById(R.id.price_of_goods);
		txtTotalPrice = (TextView) findViewById(R.id.total_price);
		txtTotalAmount = (TextView) findViewById(R.id.txt_amount);
		txtFavourable = (TextView) findViewById(R.id.txt_favourable);
		txtFreight = (TextView) findViewById(R.id.txt_post_fee);// 运费
		orderSubmitBtn = (Button) findViewById(R.id.order_submit_btn);
		addressLayout = (LinearLayout) findViewById(R.id.layout_address);
		nameTv = (TextView) findViewById(R.id.name_content);
		phoneTv = (TextView) findViewById(R.id.phone_content);
		layoutAddressNull = (LinearLayout) findViewById(R.id.layout_address_null);
		layoutAddressNotNull = (LinearLayout) findViewById(R.id.layout_address_not_null);
		addressTv = (TextView) findViewById(R.id.address_content);
		txtCouponAvailable = (TextView) findViewById(R.id.txt_coupon_available);

		etRecommendedCode = (EditText)findViewById(R.id.et_recommended_code);
		etRecommendedCode.addTextChangedListener(new MaxLengthWatcher(11, getString(R.string.address_phone_max_txt), etRecommendedCode));

		etRemarksMessage = (EditText)findViewById(R.id.et_remarks_message);

		viewGoodsBottom = findViewById(R.id.view_goods_bottom);

		layoutOthersPayment = (LinearLayout) findViewById(R.id.layout_others_payment);
		layoutOthersPayment.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview_payment);
		layoutBalanceTips = (LinearLayout) findViewById(R.id.layout_balance_tips);
		txtBalanceTips = (TextView) findViewById(R.id.txt_balance_tips);
		txtPayAction = (TextView) findViewById(R.id.txt_pay_action);
		// Balance tips appear only for a prepaid default: with hasPrepaid true they show when the
		// balance is below the total (e.g. 300 < 800), and with hasPrepaid false the
		// moon_ticket_null message always shows.
		if(result.getUserAccount()!=null && PaymentListUtil.defaultPaymentIsMoonTicket(result.getPaymentList())){
			mTotalPrice = result.getTotalPrice();
			mBalance   = result.getUserAccount().getRemainMoney();
			if(result.getUserAccount().getHasPrepaid()){
				if(result.getUserAccount().getRemainMoney() < result.getTotalPrice()){//余额不足
					layoutBalanceTips.setVisibility(View.VISIBLE);
					txtBalanceTips.setText(getString(R.string.current_balance_not_enough));
				}
			}else{
				layoutBalanceTips.setVisibility(View.VISIBLE);
				txtBalanceTips.setText(getString(R.string.moon_ticket_null));
			}
		}

		// Falls back to 0 without an account, so the balance label still formats a value.
		int remainMoney = (result.getUserAccount() != null) ? result.getUserAccount().getRemainMoney() : 0;
		payments = new ArrayList<PaymentResult>();
		// Collapsed mode shows only the default payment behind an "others" expander, and only
		// while the balance tips are hidden. Otherwise the expander is hidden and the full
		// formatted list is shown, so with tips visible (e.g. balance 300, total 800) the user
		// sees every payment at once.
		if(layoutOthersPayment.getVisibility() == View.VISIBLE && 
				layoutBalanceTips.getVisibility() == View.GONE){
			PaymentResult paymentDefault = PaymentListUtil.getDefaultPayment(result.getPaymentList(), 
					String.format(getString(R.string.current_balance), StringUtil.formatPrice(remainMoney)));
			if(paymentDefault != null){
				payments.add(paymentDefault);
			}
			// payments is never null here; the list stays empty when getDefaultPayment returned
			// null, and then the expander is hidden too.
			if(payments ==null || payments.size() == 0){
				layoutOthersPayment.setVisibility(View.GONE);
			}
		}else{
			layoutOthersPayment.setVisibility(View.GONE);
			payments = PaymentListUtil.formatPayment(result.getPaymentList(), 
					String.format(getString(R.string.current_balance), StringUtil.formatPrice(remainMoney)));
		}
			
		txtPayAction.setOnClickListener(this);
			
		// The adapter keeps no copy, so every later change to payments shows after
		// notifyDataSetChanged; setListViewHeight is called again each time payments grows.
		paymentAdapter = new PaymentAdapter(this, R.layout.payment_list_item2);
		listView.setAdapter(paymentAdapter);
		LibViewUtil.setListViewHeight(listView);
		
		List<BuyItem> buyItems = result.getBuyItems();
		List<GiftItem> giftItems = result.getGifts();
		// Must run before setPrice, which iterates the items list built here.
		setGoodsData(buyItems,giftItems);

		layoutCoupon = (LinearLayout) findViewById(R.id.layout_coupon);

		// Moves the cursor to the end of the text on each touch; returning false lets the EditText
		// still handle the touch normally.
		etRecommendedCode.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				etRecommendedCode.setSelection(etRecommendedCode.getText()
						.toString().length());
				return false;
			}
		});

		// Clears the hint while the remark has non-blank text and restores it when the text
		// becomes blank.
		etRemarksMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(StringUtils.isNotBlank(s)){
					etRemarksMessage.setHint("");
				}else{
					etRemarksMessage.setHint(getString(R.string.order_settle_remarks_message_hint));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The first render uses the prices from the settle result; coupon changes later re-render
		// through changeResponse.
		int shouldPay = result.getShouldPay();
		int couponDiscount = result.getCouponDiscount();
		int postFee = result.getPostFee();
		int totalPrice = result.getTotalPrice();
		setPrice(shouldPay,couponDiscount,postFee,totalPrice);
		
		orderSubmitBtn.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		layoutShowGoods.setOnClickListener(this);
		layoutCoupon.setOnClickListener(this);

		// A default address fills the address card and sets addressId; without one the
		// empty-address layout is shown, and submit checks that layout.
		Address address = result.getDefaultAddress();
		if (address != null) {
			layoutAddressNotNull.setVisibility(View.VISIBLE);
			layoutAddressNull.setVisibility(View.GONE);
			nameTv.setText(address.getReceiver());
			phoneTv.setText(address.getReceiverMobile());
			addressTv.setText(getString(R.string.address_accepted_addr) + getDetailAddress(address));
			addressId = address.getAddressId();
		} else {
			layoutAddressNotNull.setVisibility(View.GONE);
			layoutAddressNull.setVisibility(View.VISIBLE);
		}

		// Asynchronous; couponCount stays 0 until queryUsableCouponHandler answers.
		HouseApi.queryUsableCoupon(ClientStateManager.getLoginToken(this),queryUsableCouponHandler);
		setBackAction();
	}

	/**
	 * 返回操作
	 */
	private void setBackAction(){
		// The back arrow and the hardware back key share backAction.
		ImageView backAction = (ImageView)findViewById(R.id.back_action);
		backAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
	}

	/**
	 * 返回代码
	 */
	private void backAction(){
		// Result code 1 is returned whether the user leaves by the arrow or by the back key.
		setResult(1);
		finish();
	}

	/**
	 * Runs on returning from another screen: coupon selections are reset, and the balance is
	 * re-queried only when ClientStateManager reports a recharge. That flag is cleared at once, so
	 * the query happens once per recharge.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if(userCoupons != null && userCoupons.size() > 0){
			for(int i = 0; i < userCoupons.size(); i++){
				UserCoupon coupon = userCoupons.get(i);
				coupon.setSelect(false);
				userCoupons.set(i, coupon);
			}
		}
		
		if(ClientStateManager.rechargeSuccess(OrderSettleAccountsActivity.this)){
			HouseApi.queryUserRemainMoney(ClientStateManager.getLoginToken(OrderSettleAccountsActivity.this),checkBalanceHandler);
			ClientStateManager.setRechargeState(OrderSettleAccountsActivity.this, false);
		}
	
		lock = false;
	}

	// 设置商品金额，运费等信息
	private void setPrice(int shouldPay, int couponDiscount, int postFee,
			int totalPrice) {
		txtPriceOfGoods.setText(StringUtil.formatPrice(shouldPay,getResources().getDimensionPixelOffset(R.dimen.price_12)));
		txtFavourable.setText(StringUtil.formatPrice(couponDiscount,getResources().getDimensionPixelOffset(R.dimen.price_12)));
		txtFreight.setText(StringUtil.formatPrice(postFee,getResources().getDimensionPixelOffset(R.dimen.price_12)));
		txtTotalPrice.setText(StringUtil.formatPrice(totalPrice,getResources().getDimensionPixelOffset(R.dimen.price_17)));
		int count = 0;
		for (GoodAndGifInfo info : items) {
			count += info.getNum();
		}
		txtTotalAmount.setText(String.valueOf(count));
	}

	/**
	 * Rebuilds items from scratch and attaches a new GoodsAdapter on every call, so repeated calls
	 * from changeResponse replace the list. Buy items come first and the last one is marked
	 * isLast; gifts follow unmarked. GoodsAdapter uses that mark to draw a divider between the two
	 * groups.
	 */
	private void setGoodsData(List<BuyItem> buyItems, List<GiftItem> giftItems) {
		items = new ArrayList<GoodAndGifInfo>();
		if(buyItems!=null&&buyItems.size()>0){
			for (BuyItem buyItem : buyItems) {
				GoodAndGifInfo info = new GoodAndGifInfo();
				info.setInfo(buyItem);
				info.setContent(buyItem.getItemName());
				// Each buy item is expected to have an image object, since getImageVo() is
				// dereferenced directly.
				info.setImgUrl(buyItem.getImageVo().getPicUrl());
				info.setNum(buyItem.getNum());
				info.setMarketPrice(buyItem.getMarketPrice());
				info.setMemberPrice(buyItem.getMemberPrice());
				info.setBuyItem(true);
				items.add(info);
			}
			// Inside the non-empty branch, so size()-1 is at least 0.
			GoodAndGifInfo lastInfo = items.get(items.size()-1);
			lastInfo.setLast(true);
			items.set(items.size()-1, lastInfo);
		}
		if(giftItems!=null&&giftItems.size()>0){
			for (GiftItem giftItem : giftItems) {
				GoodAndGifInfo info = new GoodAndGifInfo();
				info.setInfo(giftItem);
				info.setContent(giftItem.getGiftName());
				info.setImgUrl(giftItem.getGiftPic().getPicUrl());
				info.setNum(Integer.valueOf(giftItem.getGiftNum()));
				info.setSourceType(giftItem.getSourceType());
				items.add(info);
			}
		}
		goodsListView = (ListView) findViewById(R.id.listview_goods);
		goodsAdapter = new GoodsAdapter(this, items, R.layout.goods_detail_list_item);
		goodsListView.setAdapter(goodsAdapter);
		LibViewUtil.setListViewHeight(goodsListView);
	}

	/**
	 * Joins province, city, county, street, village and detail address with no separator between
	 * parts.
	 */
	private String getDetailAddress(Address addr) {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(addr.getProvinceName());
		strBuff.append(addr.getCityName());
		strBuff.append(addr.getCountyName());
		strBuff.append(addr.getStreetName());
		strBuff.append(addr.getVillageName());
		strBuff.append(addr.getAddress());
		return strBuff.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the keyboard and releases the click lock, so branches that leave lock set while
		// another screen is open are freed on return.
		LibViewUtil.hideIM(listView);
		lock = false;
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payService.getWXResultReceiver());
	}

	/**
	 * Both outcomes reuse resultOrderBase from genOrderHandler; a failure also passes its errorMsg
	 * on to the result page.
	 */
	IPayResult payResult = new IPayResult() {
		@Override
		public void paySuccess(String payType) {
			goToOrderPayPage(resultOrderBase, payType, null);
		}
		@Override
		public void payFailed(String payType, String errorMsg) {
			goToOrderPayPage(resultOrderBase, payType, errorMsg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {// 选择地址返回
			Address addressItem = (Address) data.getSerializableExtra("addressItem");
			// A null address sends the screen back to the empty-address state, which blocks
			// submit.
			if (addressItem != null) {
				layoutAddressNotNull.setVisibility(View.VISIBLE);
				layoutAddressNull.setVisibility(View.GONE);
				nameTv.setText(addressItem.getReceiver());
				phoneTv.setText(addressItem.getReceiverMobile());
				addressTv.setText(getString(R.string.address_accepted_addr) + getDetailAddress(addressItem));
				addressId = addressItem.getAddressId();
			} else {
				layoutAddressNotNull.setVisibility(View.GONE);
				layoutAddressNull.setVisibility(View.VISIBLE);
			}

		} else if (resultCode == 2) {// 选择优惠券返回
			userCoupon = (UserCoupon) data.getSerializableExtra("userCoupon");
			ResultPrice resultPrice = (ResultPrice) data.getSerializableExtra("resultPrice");

			if (userCoupon != null) {
				// On a mutex conflict the coupon is not applied yet; the dialog decides, and
				// returning here skips changeResponse and the union-pay forwarding.
				if (resultPrice.getIsMutex()) {// 存在互斥
					showMutexDialog(resultPrice, true);
					return;
				}
				couponCode = userCoupon.getCouponCode();
				txtCouponAvailable.setText(StringUtil.getStringByLength(userCoupon.getCouponName(),10,this));
			} else {
				// With no coupon returned, the hint shows the available count again, and the text
				// is cleared so the hint is visible.
				txtCouponAvailable.setHint(String.format(getString(R.string.ticket_available_count), couponCount));
				txtCouponAvailable.setText("");
			}
			changeResponse(resultPrice);
		}else if(resultCode == 3){//取消优惠券
			// Cancelling clears both the code and the object, so the next submit sends an empty
			// coupon code.
			couponCode = "";
			userCoupon = null;
			txtCouponAvailable.setHint(String.format(getString(R.string.ticket_available_count), couponCount));
			txtCouponAvailable.setText("");
			ResultPrice resultPrice = (ResultPrice) data.getSerializableExtra("resultPrice");
			changeResponse(resultPrice);
		}

		if(genOrderSuccess){
			payService.unionPayOnActivityResult(requestCode, resultCode, data, resultOrderBase.getOrder().getOuterCode());
		}
	}

	/**
	 * fromCoupon true means the conflict came from the coupon picker, and the named payment is the
	 * currently selected one; false means it came from tapping a payment, and the name is
	 * clickPayment. The positive button, labelled cancel, keeps the coupon and clears every
	 * payment selection. The negative button, labelled ok, drops the coupon and restores the base
	 * prices.
	 */
	private void showMutexDialog(final ResultPrice resultPrice, final boolean fromCoupon) {
		String paymentName;
		if(fromCoupon){
			paymentName = getPayTypeCh();
		}else{
			paymentName = clickPayment;
		}
			
		new CommonAlertDialog
			.Builder(OrderSettleAccountsActivity.this)
			.setMessage(String.format(getString(R.string.pay_mutex),paymentName,paymentName))
			.setTxtGravity(Gravity.CENTER)
			.setCancelable(false)
			.setPositiveButton(R.string.btn_cancel, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Only the coupon path applies resultPrice; the payment path passes
							// null, which this branch never reads.
							if(fromCoupon){
								couponCode = userCoupon.getCouponCode();
								txtCouponAvailable.setText(StringUtil.getStringByLength(
										userCoupon.getCouponName(),10,OrderSettleAccountsActivity.this));
								// When the list was collapsed, it is expanded first so every
								// payment can be chosen after the selection is cleared.
								if(layoutOthersPayment.getVisibility() == View.VISIBLE){
									layoutOthersPayment.setVisibility(View.GONE);
									List<PaymentResult> othersPayments = PaymentListUtil
											.getOthersPayment(result.getPaymentList());
									payments.addAll(othersPayments);
									paymentAdapter.notifyDataSetChanged();
									LibViewUtil.setListViewHeight(listView);
								}
								changeResponse(resultPrice);
							}
							
							// Clears every selection, so the user must pick a payment again before
							// submitting.
							for(int i = 0 ;i < payments.size();i++ ){
								PaymentResult p = payments.get(i);
								p.setSelect(false);
								payments.set(i, p);
								paymentAdapter.notifyDataSetChanged();
							}
						}
					}
			).setNegativeButton(R.string.btn_ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Restores the settle result's original prices, as in onCreate, and
							// resets mTotalPrice to match.
							int shouldPay = result.getShouldPay();
							int couponDiscount = result.getCouponDiscount();
							int postFee = result.getPostFee();
							int totalPrice = result.getTotalPrice();
							mTotalPrice = totalPrice;
							setPrice(shouldPay,couponDiscount,postFee,totalPrice);
							couponCode = "";
							userCoupon = null;
							txtCouponAvailable.setHint(String.format(
									getString(R.string.ticket_available_count), couponCount));
							txtCouponAvailable.setText("");
						}
					}
	    ).show();
	}

	/**
	 * Returns the paymentEn of the last selected entry, or "" when none is selected; onClick
	 * treats "" as no payment chosen.
	 */
	private String getPayType() {
		String payType = "";
		for (PaymentResult payment : payments) {
			if(payment.getSelect()){
				payType = payment.getPaymentEn();
			}
		}
		return  payType;
	}

	/**
	 * Same scan as getPayType, but returns the display name.
	 */
	private String getPayTypeCh() {
		String payType = "";
		for (PaymentResult payment : payments) {
			if(payment.getSelect()){
				payType = payment.getPaymentCh();
			}
		}
		return  payType;
	}

	/**
	 * Maps a payment code to its display name among the listed payments; returns "" when no entry
	 * matches, and payTypeEn must be non-null.
	 */
	private String getPayTypeCh(String payTypeEn) {
		String payType = "";
		for (PaymentResult payment : payments) {
			if(payTypeEn.equals(payment.getPaymentEn())){
				payType = payment.getPaymentCh();
			}
		}
		return  payType;
	}
	
	/**
	 * Applies a server price result: it stores the new total, rebuilds goods and prices, then
	 * re-evaluates the balance tips against mBalance. For example, with mBalance 300 and a new
	 * total 500 the not-enough tip shows; with a new total 200 it hides.
	 */
	private void changeResponse(ResultPrice resultPrice) {
		int shouldPay = resultPrice.getShouldPay();
		int couponDiscount = resultPrice.getCouponDiscount();
		int postFee = resultPrice.getPostFee();
		int totalPrice = resultPrice.getTotalPrice();
		mTotalPrice = resultPrice.getTotalPrice();
		if (resultPrice != null) {
			List<BuyItem> buyItems = resultPrice.getBuyItems();
			List<GiftItem> giftItems = resultPrice.getGifts();
			setGoodsData(buyItems, giftItems);
			setPrice(shouldPay, couponDiscount, postFee, totalPrice);
		}
		
		// Without a user account the balance tips stay as onCreate left them.
		if(result.getUserAccount() == null){
			return;
		}
		if(result.getUserAccount().getHasPrepaid()){
			if(mBalance < mTotalPrice){//余额不足
				layoutBalanceTips.setVisibility(View.VISIBLE);
				txtBalanceTips.setText(getString(R.string.current_balance_not_enough));
			}else{
				layoutBalanceTips.setVisibility(View.GONE);
			}
		}else{
			layoutBalanceTips.setVisibility(View.VISIBLE);
			txtBalanceTips.setText(getString(R.string.moon_ticket_null));
		}
	}

	 /**
	  * A non-zero response code shows the server error. Otherwise the list is stored and the count
	  * hint is refreshed (0 when empty). Parse errors show the busy toast, and network failure
	  * shows the timeout toast.
	  */
	 private AsyncHttpResponseHandler queryUsableCouponHandler = new TextHttpResponseHandler("UTF-8") {
	 @Override
	 public void onSuccess(int statusCode, Header[] headers,String response){
		 LogUtils.d(TAG, "response result = " + response);
		 try {
			 ResultUserCoupon result = JSON.parseObject(response,ResultUserCoupon.class);
			 if (result.getResponseCode() != 0) {
				 PublicUtil.showErrorMsg(OrderSettleAccountsActivity.this, result);
			 }else {
				 if (result.getUserCoupons() != null&& result.getUserCoupons().size() > 0) {
					 OrderSettleAccountsActivity.userCoupons = result.getUserCoupons();
					 couponCount = result.getUserCoupons().size();
				 }
				 txtCouponAvailable.setHint(String.format(
				 getString(R.string.ticket_available_count), couponCount));
				 txtCouponAvailable.setText("");
			 }
		 } catch (Exception e) {
			 PublicUtil.showToastServerBusy();
		 }
	 }
	 @Override
	 public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
		 PublicUtil.showToastServerOvertime();
	 }
	 };

	/**
	 * On response code 0 it marks the order generated and records that goods were bought. With
	 * needPay 0 it goes straight to the result page. Otherwise it dispatches on payType: "wxpay",
	 * "alipay" and "unionpay" start PayService, whose outcome returns later, while "prepaid" goes
	 * directly to the result page. A non-zero payResponseCode goes to the result page with its
	 * message.
	 */
	TextHttpResponseHandler genOrderHandler = new TextHttpResponseHandler("UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "response result = " + responseString);
			try {
				resultOrderBase = JSON.parseObject(responseString,
						ResultOrderBase.class);
				 if (resultOrderBase.getResponseCode() == 0) {
					 LogUtils.i(TAG, "generate Order api successfully.");
					 genOrderSuccess = true;
					 ClientStateManager.setBuyGoods(OrderSettleAccountsActivity.this, true);// 已经购买过之后改变购买状态true
					 
					 /**
					  * needPay=0 表示不用购支付  直接跳转支付结果页面
					  */
					 if(resultOrderBase.getOrder().getNeedPay() == 0){
						 // Converts the server's payment code to its display name for the result
						 // page.
						 goToOrderPayPage(resultOrderBase, getPayTypeCh(resultOrderBase.getPayResponse().getPayType()), null);
					 }else{
						 PayResponse payResponse = resultOrderBase.getPayResponse();
						 if (payResponse != null) {
							 String payType = payResponse.getPayType();
							 String payInfo = payResponse.getPayInfo();
							 String orderCode = resultOrderBase.getOrder().getOuterCode();
							 
							 if("wxpay".equals(payType)){		//微信支付
								if(payResponse.getPayResponseCode() == 0){
									WXPayInfo wxPayInfo = JSON.parseObject(payInfo, WXPayInfo.class);
									// The recharge flag is cleared before the WX payment starts,
									// so onRestart will not read its outcome as a balance
									// recharge.
									ClientStateManager.setRecharge(OrderSettleAccountsActivity.this, false);
									payService.wxPay(wxPayInfo, orderCode);
								}else{
									goToOrderPayPage(resultOrderBase, getString(R.string.pay_online_wechat), payResponse.getPayResponseMsg());
								}
							 }else if("alipay".equals(payType)){//支付宝支付
								 if(payResponse.getPayResponseCode() == 0){
									 payService.aliPay(payInfo, orderCode);
								 }else{
									 goToOrderPayPage(resultOrderBase, getString(R.string.pay_online_alipay), payResponse.getPayResponseMsg());
								 }
							 }else if("prepaid".equals(payType)){ //月票
								 if(payResponse.getPayResponseCode() == 0){
									 goToOrderPayPage(resultOrderBase, getString(R.string.pay_online_moon_ticket), null);
								 }else{
									 goToOrderPayPage(resultOrderBase, getString(R.string.pay_online_moon_ticket), payResponse.getPayResponseMsg());
								 }
							 }else if("unionpay".equals(payType)){//银联支付
								 if(payResponse.getPayResponseCode() == 0){
									 payService.unionPay(payInfo);
								 }else{
									 goToOrderPayPage(resultOrderBase, getString(R.string.pay_online_unionpay), payResponse.getPayResponseMsg());
								 }
							 } 
						 } 
					 }
				} else if (resultOrderBase.getResponseCode() == 6202){
					Intent intent = new Intent(OrderSettleAccountsActivity.this,
							OrderActivity.class);
					intent.putExtra("mode", OrderStateType.PAY);
					startActivity(intent);
					finish();
				} else {
					PublicUtil.showErrorMsg(OrderSettleAccountsActivity.this, resultOrderBase);
				}
			} catch (Exception e) {
				PublicUtil.showToastServerBusy();
			}finally{
				progressDialog.dismiss();
				lock = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// A network failure releases the lock and dismisses progress just as the finally block
			// does on success.
			LogUtils.e("test", "genOrderHandler ----> onFailure : statusCode = " + statusCode);
			lock = false;
			progressDialog.dismiss();
			PublicUtil.showToastServerOvertime();
		}
	};


	/**
	 * 跳转到支付结果页面
	 */
	private void goToOrderPayPage(ResultOrderBase result, String payType, String errorMsg) {
		Intent intent = new Intent(OrderSettleAccountsActivity.this,
				OrderPayActivity.class);
		intent.putExtra("ordercode", result.getOrder().getOuterCode());
		intent.putExtra("payTypeKey", result.getPayResponse().getPayType());
		if (payType != null) {
			intent.putExtra("payType", payType);
		}
		if (errorMsg != null) {
			intent.putExtra("errorMsg", errorMsg);
		}
		int price;
		if(result.getOrder().getNeedPay() == 0){
			intent.putExtra("isFree", true);
			price = result.getOrder().getPayTotal();
		}else{
			intent.putExtra("isFree", false);
			price = result.getOrder().getNeedPay();
		}

		ClientStateManager.setTotalPrice(OrderSettleAccountsActivity.this, StringUtil.formatPrice(price));
		startActivity(intent);
		finish();
	}

	/**
	 * Each branch must release lock or leave it to something that will. The address, coupon (with
	 * coupons) and recharge-dialog paths rely on onResume or onRestart; submit releases it right
	 * after showInputPsw returns, except where that method's dialogs do.
	 */
	@Override
	public void onClick(View v) {
		if (!lock) {
			lock = true;
			
			// Expands the collapsed list by appending the other payments after the default one,
			// and hides the expander so they are appended only once.
			if(v == layoutOthersPayment){//其他支付方式
				layoutOthersPayment.setVisibility(View.GONE);
				payments.addAll(PaymentListUtil.getOthersPayment(result.getPaymentList()));
				paymentAdapter.notifyDataSetChanged();
				LibViewUtil.setListViewHeight(listView);
				lock = false;
			}else if (v == orderSubmitBtn) { // 提交订单
				 if (layoutAddressNull.getVisibility() == View.VISIBLE) {
					 PublicUtil.showCustomToast(OrderSettleAccountsActivity.this,getString(R.string.address_is_not_select), false);
					 lock = false;
				 } else {
					 String recommendedCode = etRecommendedCode.getText().toString();
					 String remarksMessage = etRemarksMessage.getText().toString();
					 // The recommender code is accepted when it is blank or passes
					 // StringUtil.isNumeric with exactly 11 characters; 10 digits, for example,
					 // are rejected.
					 if ("".equals(recommendedCode.trim())
							|| (StringUtil.isNumeric(recommendedCode)
							&& recommendedCode.length() == 11)) {
						List<String> couponCodes = new ArrayList<String>();
						couponCodes.add(couponCode);
						// Submit requires a non-empty payment list and a selected entry;
						// getPayType() returning "" means nothing is selected.
						if (payments.size() > 0) {
							 if (!"".equals(getPayType())) {
								 showInputPsw(recommendedCode,couponCodes,remarksMessage,getPayType());
							} else {
								 PublicUtil.showToast(getString(R.string.pay_online_pay_type));
							}
						} else {
							 PublicUtil.showToast("Have not select paytype");
						}
						lock = false;
					} else {
						lock = false;
						PublicUtil
								.showToast(getString(R.string.order_recommended_phone_is_incorrect));
					}
				 }

			}else if (v == addressLayout) {// 收货地址
				Intent intent = new Intent(OrderSettleAccountsActivity.this,AddressReceivingActivity.class);
				intent.putExtra("addressId", addressId);
				// The picker answers with result code 1, which onActivityResult handles.
				startActivityForResult(intent, 0);
			} 
			else if (v == layoutCoupon) { // 优惠券

				// The picker receives the current coupon and payment code, and its answer returns
				// as result code 2 or 3.
				if (couponCount > 0) {
					Intent intent = new Intent(OrderSettleAccountsActivity.this, SelectCouponActivity.class);
					intent.putExtra("couponCode", couponCode);
					intent.putExtra("payType", getPayType());
					startActivityForResult(intent, 1);
				} else {
					PublicUtil.showToast(getString(R.string.ticket_have_not_available_count));
					lock = false;
				}
			} 
			else if (v == layoutShowGoods) { // 商品列表展示/隐藏

				// viewGoodsBottom's visibility serves as the expanded/collapsed state of the goods
				// list.
				if (viewGoodsBottom.getVisibility() == View.VISIBLE) {
					ImageUtil.rotateArrow(upDownImage, true);
					layoutGoodsList.setVisibility(View.GONE);
					viewGoodsBottom.setVisibility(View.GONE);
				} else {
					ImageUtil.rotateArrow(upDownImage, false);
					layoutGoodsList.setVisibility(View.VISIBLE);
					viewGoodsBottom.setVisibility(View.VISIBLE);
				}
				lock = false;

			}else if(v == txtPayAction){ //去充值
				// A successful recharge is detected later in onRestart through
				// ClientStateManager's recharge flag.
				Intent intent = new Intent(OrderSettleAccountsActivity.this,RechargeBalanceActivity.class);
				startActivityForResult(intent, 2);
				lock = false;
			}else {
				lock = false;
			}
		}
	}

	/**
	 * 余额不足提示框显示
	 */
	private void showRechargeDialog(){
		CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(OrderSettleAccountsActivity.this);
		dialog.setMessage(getString(R.string.ticket_insufficient_balance));//余额不足,无法支付
		dialog.setPositiveButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				lock = false;
			}
		});
		dialog.setNegativeButton(getString(R.string.ticket_purchasing), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(OrderSettleAccountsActivity.this,RechargeBalanceActivity.class);
				startActivity(intent);
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 创建订单并支付，月票支付时先输入密码
	 */
	private void showInputPsw(final String recommendedCode, final List<String> couponCodes, final String remarksMessage, final String payType) {
		if("prepaid".equals(getPayType()) && mBalance < mTotalPrice){//余额不足提示框
			showRechargeDialog();
		}else if("prepaid".equals(payType)){//选择月票支付提示密码
			if(mTotalPrice == 0){
				// 创建订单并支付
				progressDialog.show();
				HouseApi.genOrderAndPay(ClientStateManager.getLoginToken(mContext),
						addressId, recommendedCode, couponCodes, remarksMessage, payType, "", genOrderHandler);
			}else{
				CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(OrderSettleAccountsActivity.this);
				dialog.setTitle(getString(R.string.input_password_txt));
				final EditText etPsw = new EditText(OrderSettleAccountsActivity.this);
				etPsw.setBackgroundResource(R.drawable.edittext_border_white);
				etPsw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				etPsw.setGravity(Gravity.CENTER);
				dialog.setView(etPsw);
				dialog.setPositiveButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						lock = false;
						LibViewUtil.hideIM(etPsw);
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the digest from MD5Util.getMd5Lower32 is sent, not the typed text.
						// A blank entry releases the lock and shows a toast instead.
						if(StringUtils.isNotBlank(etPsw.getText().toString())){
							String pswDigest = MD5Util.getMd5Lower32(etPsw.getText().toString());
							 // 创建订单并支付
							 progressDialog.show();
							 HouseApi.genOrderAndPay(ClientStateManager.getLoginToken(mContext),
							 addressId, recommendedCode, couponCodes, remarksMessage, payType, pswDigest, genOrderHandler);
						}else{
							lock = false;
							PublicUtil.showToast(getString(R.string.input_password_not_null));
						}

						LibViewUtil.hideIM(etPsw);
					}
				});
				dialog.setCancelable(false);
				dialog.show();
				
				// Focus moves from the remark field to the password box; the keyboard is shown
				// after 100 ms, once the dialog is on screen.
				etRemarksMessage.clearFocus();
				etPsw.requestFocus();
				
				etPsw.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputTools.showKeyboard(etPsw);
					}
				}, 100);
			}
		}else{
			 // 创建订单并支付
			 progressDialog.show();
			 HouseApi.genOrderAndPay(ClientStateManager.getLoginToken(mContext),
			 addressId, recommendedCode, couponCodes, remarksMessage, payType, "", genOrderHandler);
		}
	}

	/**
	 * Acts only when the returned balance differs from the settle result's original balance. It
	 * then updates mBalance, relabels row 0 when the default payment is prepaid, and recomputes
	 * the tip: with a new balance of 900 and a total of 800 the tip hides, while 700 shows the
	 * not-enough text.
	 */
	AsyncHttpResponseHandler checkBalanceHandler = new TextHttpResponseHandler("UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,String response){
			LogUtils.d(TAG, "response result = " + response);
			try {
				ResultRemainMoney moneyResult = JSON.parseObject(response,ResultRemainMoney.class);
				if (moneyResult.getResponseCode() == 0) {
					if(result.getUserAccount().getRemainMoney() != moneyResult.getRemainMoney()){
						mBalance = moneyResult.getRemainMoney();
						if(payments.size()>0 && PaymentListUtil.defaultPaymentIsMoonTicket(result.getPaymentList())){
							PaymentResult payment = payments.get(0);
							String balance = String.format(getString(R.string.current_balance), StringUtil.formatPrice(moneyResult.getRemainMoney()));
							payment.setBalance(balance);
							payments.set(0, payment);
							paymentAdapter.notifyDataSetChanged();
						}
						
						layoutBalanceTips.setVisibility(View.GONE);
						if(mBalance < mTotalPrice){
							layoutBalanceTips.setVisibility(View.VISIBLE);
							txtBalanceTips.setText(getString(R.string.current_balance_not_enough));
						}
					}
				} else {
					PublicUtil.showErrorMsg(OrderSettleAccountsActivity.this, moneyResult);
				}
			} catch (Exception e) {
				PublicUtil.showToastServerBusy();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			PublicUtil.showToastServerOvertime();
		}
	};

	/**
	 * 已购商品列表适配器
	 *
	 */
	@SuppressLint("ViewHolder")
	public class GoodsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<GoodAndGifInfo> list;
		private int layoutID;
		@SuppressWarnings("unused")
		private Context mContext;

		public GoodsAdapter(Context context, List<GoodAndGifInfo> list,
				int layoutID) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
			this.layoutID = layoutID;
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public GoodAndGifInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Always 0, because rows are addressed by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(layoutID, null);
				holder.txtContent = (TextView) convertView.findViewById(R.id.book_content);
				holder.imgBook = (ImageView) convertView.findViewById(R.id.book_img);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.book_price);
				holder.txtMarketPrice = (TextView) convertView.findViewById(R.id.txt_market_price);
				holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
				holder.viewLine = convertView.findViewById(R.id.view_line);

				holder.layoutBuyitems = (LinearLayout) convertView.findViewById(R.id.layout_buyitems);
				holder.layoutGifts = (LinearLayout) convertView.findViewById(R.id.layout_gifts);
				holder.btnSourceType = (Button) convertView.findViewById(R.id.btn_source_type);
				holder.giftImg = (ImageView) convertView.findViewById(R.id.gift_img);
				holder.giftContent = (TextView) convertView.findViewById(R.id.gift_content);
				holder.txtGiftAmount = (TextView) convertView.findViewById(R.id.txt_gift_amount);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GoodAndGifInfo item = list.get(position);

			// The divider shows only under the last buy item when gifts follow it: with two buys
			// and one gift, row 1 is marked last and 1 != 2, so the line shows; with no gifts it
			// stays hidden.
			if (item.isLast() && position!=list.size()-1) {
				holder.viewLine.setVisibility(View.VISIBLE);
			} else {
				holder.viewLine.setVisibility(View.GONE);
			}

			if(!item.isBuyItem()){// 赠品
				holder.layoutBuyitems.setVisibility(View.GONE);
				holder.layoutGifts.setVisibility(View.VISIBLE);
				holder.btnSourceType.setText(item.getSourceType());
				if (null != item.getImgUrl()) {
					KJFUtil.getUtil().getKJB().display(holder.giftImg, item.getImgUrl());
				}
				holder.giftContent.setText(item.getContent());
				holder.txtGiftAmount.setText("x" + item.getNum());
			}else{
				if (null != item.getImgUrl()) {
					KJFUtil.getUtil().getKJB().display(holder.imgBook, item.getImgUrl());
				}
				holder.txtContent.setText(item.getContent());
				holder.txtPrice.setText(StringUtil.formatPrice(item.getMemberPrice(),getResources().getDimensionPixelOffset(R.dimen.price_13)));
				holder.txtMarketPrice.setText(getString(R.string.cart_market_price) + StringUtil.formatPrice(item.getMarketPrice()));
				holder.txtMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.txtAmount.setText("x" + item.getNum());
			}
			return convertView;
		}

		class ViewHolder {
			TextView txtContent;
			ImageView imgBook;
			TextView txtPrice;
			TextView txtMarketPrice;
			TextView txtAmount;
			View viewLine;
			LinearLayout layoutBuyitems, layoutGifts;
			Button btnSourceType;
			ImageView giftImg;
			TextView giftContent;
			TextView txtGiftAmount;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			backAction();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 支付方式列表适配器
	 *
	 */
	class PaymentAdapter extends BaseAdapter{
		private LayoutInflater   mInflater;
		private int layoutID;

		public PaymentAdapter(Context context, int layoutID){
			mInflater = LayoutInflater.from(context);
			this.layoutID = layoutID;
		}
		@Override
		public int getCount() {
			return payments.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int index, View convertView, final ViewGroup parent){
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(layoutID, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.payment_checkbox);
				holder.imageView = (ImageView) convertView.findViewById(R.id.payment_img);
				holder.txtView = (TextView) convertView.findViewById(R.id.payment_text);

				holder.txtBalance = (TextView) convertView.findViewById(R.id.txt_balance);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final PaymentResult payment = payments.get(index);
			holder.checkBox.setChecked(payment.getSelect());
			Drawable paymentDrawable = getPaymentDrawable(payment);
			if(paymentDrawable != null)
				holder.imageView.setImageDrawable(getPaymentDrawable(payment));
			holder.txtView.setText(payment.getPaymentCh());
			if(payment.getBalance() != null && "prepaid".equals(payment.getPaymentEn())){
				holder.txtBalance.setVisibility(View.VISIBLE);
				holder.txtBalance.setText(payment.getBalance());
			}else{
				holder.txtBalance.setVisibility(View.GONE);
			}

			final CheckBox checkBox = holder.checkBox;
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {

					// With a coupon applied, tapping a different payment selects it at once and
					// asks the server for the coupon price under that payment. Only the response's
					// mutex flag is acted on, by opening the dialog in payment mode.
					if(StringUtils.isNotBlank(couponCode)&&
							!getPayType().equals(payment.getPaymentEn())){//已选优惠券时切换支付方式，检查是否互斥

						progressDialogNotCancel.show();
						for(int i = 0 ;i < payments.size();i++ ){
							PaymentResult p = payments.get(i);
							if(i!=index){
								p.setSelect(false);
							}else{
								p.setSelect(true);
							}
							payments.set(i, p);
						}
						paymentAdapter.notifyDataSetChanged();

						List<String> list = new ArrayList<String>();
						list.add(couponCode);

						clickPayment = payment.getPaymentCh();
						HouseApi.getPriceWithCoupon(ClientStateManager.getLoginToken(OrderSettleAccountsActivity.this),
								list,payment.getPaymentEn(),
								new TextHttpResponseHandler("UTF-8") {
									@Override
									public void onSuccess(int statusCode, Header[] headers,String responseString) {
										LogUtils.d(TAG, "response result = " + responseString);
										try {
											ResultPrice resultPrice = JSON.parseObject(responseString,ResultPrice.class);
											if (resultPrice.getResponseCode() == 0) {
												if(resultPrice.getIsMutex()){//存在互斥项，弹出dialog
													showMutexDialog(null,false);
												}
											} else {
												PublicUtil.showErrorMsg(OrderSettleAccountsActivity.this, resultPrice);
											}
										} catch (Exception e) {
											PublicUtil.showToastServerBusy();
										}finally{
											progressDialogNotCancel.dismiss();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
										progressDialogNotCancel.dismiss();
										PublicUtil.showToastServerOvertime();
									}
								});
						return;
					}
					// Tapping always leaves the tapped row selected and clears all other rows; a
					// selected row cannot be unselected this way.
					if(!checkBox.isChecked())
						checkBox.setChecked(true);
					
					for(int i = 0 ;i < payments.size();i++ ){
						PaymentResult p = payments.get(i);
						if(i!=index){
							p.setSelect(false);
						}else{
							p.setSelect(checkBox.isChecked());
						}
						payments.set(i, p);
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
		 * 获取支付方式图标
		 *
		 * @param payment 支付方式
		 * @return 对应图标，未知方式返回null
		 */
		public Drawable getPaymentDrawable(PaymentResult payment){
			String paymentEn = payment.getPaymentEn();
			if("prepaid".equals(paymentEn))//月票
				return getResources().getDrawable(R.drawable.payment_ticket);
			else if("alipay".equals(paymentEn))//支付宝支付
				return getResources().getDrawable(R.drawable.payment_alipay);
			else if("wxpay".equals(paymentEn))//微信支付
				return getResources().getDrawable(R.drawable.payment_wechat);
			else if("unionpay".equals(paymentEn))//银联支付
				return getResources().getDrawable(R.drawable.payment_online);
			else
				return null;
		}

		class ViewHolder{
			CheckBox checkBox;
			ImageView imageView;
			TextView txtView;
			TextView txtBalance;//月票余额
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page tracking started in onResume, under the same TAG.
		MobclickAgent.onPageEnd(TAG);
	}
}
