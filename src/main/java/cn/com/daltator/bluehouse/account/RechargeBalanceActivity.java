/*
 * Shows the user's account balance and a list of prepaid cards they can buy. onCreate calls
 * getData, which does two things when a login token exists: it loads the card list into a
 * TicketAdapter, and it queries the balance separately through checkBalance. Without a token it
 * opens login with request code 1 and retries once when that returns. Tapping a card's buy button
 * stores the displayed price in ClientStateManager and requests a prepaid order. buyPrepaidHandler
 * then opens OrderPayActivity with that stored price and the returned order code. The click
 * listeners and response handlers share progressDialog and the submitControl flag.
 */
package cn.com.daltator.bluehouse.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.PrepaidCard;
import cn.com.daltator.bluehouse.api.model.ResultPrepaidCard;
import cn.com.daltator.bluehouse.api.model.ResultPrepaidId;
import cn.com.daltator.bluehouse.api.model.ResultRemainMoney;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.order.OrderPayActivity;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 账户余额页面
 */
public class RechargeBalanceActivity extends Activity {
	/**
	 * Used both as the log tag and as the page name reported to MobclickAgent in onResume and
	 * onPause.
	 */
	private String			TAG						= "RechargeBalanceActivity";

	private TextView		myBalance;
	private ListView		listView;

	private CommonProgressDialog	progressDialog;

	/**
	 * True while no purchase request is in flight. A buy click clears it, and both outcomes of
	 * buyPrepaidHandler set it back, so repeated taps send only one order request at a time.
	 */
	private boolean					submitControl			= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_balance);
		ActivityManager.getInstance().pushOneActivity(this);

		findViews();
		setBackAction();

		// The dialog must exist before getData runs, because getData shows it and the card-list
		// handler later dismisses it.
		if (progressDialog == null) {
			progressDialog = new CommonProgressDialog(this);
		}
		getData(true);
	}

	/**
	 * isToLogin is true only on the first call from onCreate. The call after login returns passes
	 * false, so a user who leaves the login screen without logging in is not sent back to it in a
	 * loop.
	 */
	private void getData(boolean isToLogin) {
		String token = ClientStateManager.getLoginToken(this);
		if (StringUtils.isEmpty(token)) {
			if (isToLogin) {
				PublicUtil.showLoginForResult(this, 1);
			}
		} else {
			// Only the card-list request drives the progress dialog. The balance query runs in
			// parallel and just updates myBalance, so the dialog can close before the balance
			// arrives.
			progressDialog.show();
			HouseApi.getAllPrepaidInfo(ClientStateManager.getLoginToken(this), getAllPrepaidInfoHandler);
			checkBalance();
		}
	}

	private void findViews() {
		myBalance = (TextView) findViewById(R.id.my_balance);
		listView = (ListView) findViewById(R.id.listview_ticket);
	}

	/**
	 * 设置返回按钮事件
	 */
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
	 * Fills myBalance when responseCode is 0 and shows the server's error message otherwise. A
	 * response that cannot be parsed falls into the catch and shows the server-busy toast.
	 */
	private void checkBalance() {
		HouseApi.queryUserRemainMoney(ClientStateManager.getLoginToken(this), new TextHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtils.d(TAG, "reponse result = " + responseString);
				try {
					ResultRemainMoney remainMoneyResult = JSON.parseObject(responseString, ResultRemainMoney.class);
					if (remainMoneyResult.getResponseCode() == 0) {
						myBalance.setText(StringUtil.formatPrice(remainMoneyResult.getRemainMoney()));
					} else {
						PublicUtil.showErrorMsg(RechargeBalanceActivity.this, remainMoneyResult);
					}
				} catch (Exception e) {
					PublicUtil.showToastServerBusy();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				PublicUtil.showToastServerOvertime();
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra defaults to false, so an ordinary relaunch of this activity does nothing
		// here.
		boolean showtoast = intent.getBooleanExtra("showtoast", false);
		if (showtoast) {// 刷新余额
			// Records in ClientStateManager that a recharge succeeded, then re-reads the balance
			// so the new amount appears.
			ClientStateManager.setRechargeState(this, true);
			checkBalance();
			PublicUtil.showCustomToast(this, getString(R.string.ticket_pay_success), true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 登录请求返回
			// Runs whatever the resultCode, so the token is checked again whether or not login
			// actually happened.
			getData(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity, but it reads listView and progressDialog only when a response
	 * arrives, after onCreate has set both. A fresh adapter replaces the old one on each
	 * successful load.
	 */
	TextHttpResponseHandler	getAllPrepaidInfoHandler	= new TextHttpResponseHandler("UTF-8") {

															@Override
															public void onSuccess(int statusCode, Header[] headers, String responseString) {
																LogUtils.d(TAG, "response result = " + responseString);
																try {
																	ResultPrepaidCard result = JSON.parseObject(responseString, ResultPrepaidCard.class);
																	if (result.getResponseCode() == 0) {
																		TicketAdapter ticketAdapter = new TicketAdapter(RechargeBalanceActivity.this, result.getUserPrepaidCard(), R.layout.ticket_list_item);
																		listView.setAdapter(ticketAdapter);
																	} else {
																		PublicUtil.showErrorMsg(RechargeBalanceActivity.this, result);
																	}
																} catch (Exception e) {
																	PublicUtil.showToastServerBusy();
																} finally {
																	// The finally block closes the dialog on success, on
																	// server error and on parse failure alike.
																	progressDialog.dismiss();
																}
															}

															@Override
															public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
																progressDialog.dismiss();
																PublicUtil.showToastServerOvertime();
															}
														};

	/**
	 * On success, the price sent to OrderPayActivity is the one the buy click saved into
	 * ClientStateManager just before the request, not a value from this response.
	 */
	TextHttpResponseHandler	buyPrepaidHandler			= new TextHttpResponseHandler("UTF-8") {

															@Override
															public void onSuccess(int statusCode, Header[] headers, String responseString) {
																LogUtils.d(TAG, "response result = " + responseString);
																try {
																	ResultPrepaidId result = JSON.parseObject(responseString, ResultPrepaidId.class);
																	if (result.getResponseCode() == 0) {
																		Intent intent = new Intent(RechargeBalanceActivity.this, OrderPayActivity.class);
																		intent.putExtra("realPrice", ClientStateManager.getTicketPrice(RechargeBalanceActivity.this));
																		intent.putExtra("ordercode", result.getPrepaidOId());
																		startActivity(intent);
																	} else {
																		PublicUtil.showErrorMsg(RechargeBalanceActivity.this, result);
																	}
																} catch (Exception e) {
																	PublicUtil.showToastServerBusy();
																} finally {
																	progressDialog.dismiss();
																	// Re-enables the buy buttons, whatever the result,
																	// once the request has finished.
																	submitControl = true;
																}
															}

															@Override
															public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
																progressDialog.dismiss();
																submitControl = true;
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
		MobclickAgent.onPageEnd(TAG);
		// Closes any dialog still showing when the page leaves the foreground, so it is not left
		// visible while a request is still running.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The lint suppression matches getView, which ignores convertView and inflates a fresh row on
	 * every call.
	 */
	@SuppressLint("ViewHolder")
	class TicketAdapter extends BaseAdapter {
		private LayoutInflater	mInflater;
		private int				layoutID;
		private List<PrepaidCard>	list;

		private Context			mContext;

		public TicketAdapter(Context context, List<PrepaidCard> list, int layoutID) {
			mInflater = LayoutInflater.from(context);
			this.layoutID = layoutID;
			mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself rather than the PrepaidCard; getView reads cards straight
		 * from list.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Because each row is newly inflated, the direction TextViews added below are built on
			// a fresh layout and are not re-added to a recycled one.
			View view = mInflater.inflate(layoutID, null);

			final PrepaidCard card = list.get(position);

			final TextView buyAction = (TextView) view.findViewById(R.id.buy_action);
			final TextView realPrice = (TextView) view.findViewById(R.id.real_price);
			TextView marketPrice = (TextView) view.findViewById(R.id.ticket_price);
			final LinearLayout layoutRechargeDirections = (LinearLayout) view.findViewById(R.id.layout_recharge_directions);
			LinearLayout layoutShowDirection = (LinearLayout) view.findViewById(R.id.layout_show_direction);
			final ImageView imgDown = (ImageView) view.findViewById(R.id.img_down);

			// Prices of 99 or less are formatted by StringUtil.formatPrice. Larger prices take the
			// BigDecimal branch below.
			if (card.getPrice()<= 99){
				realPrice.setText(StringUtil.formatPrice(card.getPrice()));
			}else{
				// In yuan, trailing zeros dropped: a price of 5000 shows as "50" and 12345 as "123.45".
				realPrice.setText(BigDecimal.valueOf(card.getPrice(), 2).stripTrailingZeros().toPlainString());
			}
			// Adds the gift money to the market price, which arrives as a string, in yuan. For
			// example, "5000" with a gift of 1000 shows as 60.
			BigDecimal value = BigDecimal.valueOf(Integer.valueOf(card.getMarketPrice())+card.getGiftMoney(), 2);
			marketPrice.setText(value.stripTrailingZeros().toPlainString());

			// 设置充值规则信息
			if (org.apache.commons.lang3.StringUtils.isNotBlank(card.getIntroduction())) {
				// Each CRLF-separated line of the introduction becomes its own TextView. For
				// example, "a\r\nb" yields two rows, "a" and "b".
				String[] texts = card.getIntroduction().split("\r\n");
				for (String txt : texts) {
					TextView tv = new TextView(RechargeBalanceActivity.this);
					tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					tv.setTextColor(getResources().getColor(R.color.text_black));
					// The dimension is read as a pixel offset and applied with COMPLEX_UNIT_PX, so
					// the size in the dimen resource is used without being scaled again.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_17));
					tv.setLineSpacing(getResources().getDimensionPixelOffset(R.dimen.dimen_10), 1);
					tv.setText(txt);

					layoutRechargeDirections.addView(tv);
				}
			}

			buyAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (submitControl) {
						submitControl = false;
						progressDialog.show();
						// Re-reads the price as the row displays it and normalises it to two
						// decimals, so a shown "50" is stored as "50.00" for the payment screen.
						DecimalFormat dft = new DecimalFormat("0.00");
						ClientStateManager.setTicketPrice(RechargeBalanceActivity.this, dft.format(Double.valueOf(realPrice.getText().toString())));
						// The card type identifies which card to buy. The response goes to the
						// shared buyPrepaidHandler, which closes the dialog and clears the flag.
						HouseApi.buyPrepaid(ClientStateManager.getLoginToken(RechargeBalanceActivity.this), card.getCardType(), buyPrepaidHandler);
					}
				}
			});

			// 展开收起充值信息
			layoutShowDirection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow's animation follows the section's current visibility. Collapsing a
					// visible section turns the arrow 180 to 360 degrees, and expanding turns it 0
					// to 180 degrees.
					if (layoutRechargeDirections.getVisibility() == View.VISIBLE) {
						rotateArrow(true, imgDown);
						layoutRechargeDirections.setVisibility(View.GONE);
					} else {
						rotateArrow(false, imgDown);
						layoutRechargeDirections.setVisibility(View.VISIBLE);
					}
				}
			});
			return view;
		}

		/**
		 * Pivots are half the view's current width and height, so the arrow spins about its own
		 * centre.
		 */
		private void rotateArrow(boolean collapse, ImageView imgDown) {
			float pivotX = imgDown.getWidth() / 2F;
			float pivotY = imgDown.getHeight() / 2F;
			float fromDegrees = 0;
			float toDegrees = 0;
			if (collapse) {
				fromDegrees = 180F;
				toDegrees = 360F;
			} else {
				fromDegrees = 0F;
				toDegrees = 180F;
			}
			RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
			animation.setDuration(100);
			// Keeps the arrow at its end angle after the 100 ms animation, since RotateAnimation
			// does not change the view's own rotation.
			animation.setFillAfter(true);

			imgDown.startAnimation(animation);
		}
	}

}
