/*
 * Lets the user pick at most one coupon from the list held in
 * OrderSettleAccountsActivity.userCoupons, or choose to use none, and returns the server's price
 * for that choice. The activity and its CouponAdapter share that list and mark the choice through
 * each coupon's select flag, keeping the "not use" checkbox in step with it. Pressing OK sends the
 * chosen code to HouseApi.getPriceWithCoupon. The response handler then finishes with the price
 * and, if a coupon was chosen, that coupon. The lock flag blocks further clicks while a price
 * request is pending.
 */
package cn.com.daltator.bluehouse.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultPrice;
import cn.com.daltator.bluehouse.api.model.UserCoupon;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class SelectCouponActivity extends Activity implements OnClickListener {

	private final String TAG = "SelectCouponActivity";
	/**
	 * Set on entry to onClick; the "not use" branch clears it at once, while the OK branch leaves
	 * it set until the price request succeeds or fails, so only one request runs at a time.
	 */
	private boolean lock;
	private LinearLayout layoutNotUseCoupon;
	private CheckBox cbNotUseCoupon;
	private ListView listView;
	private Button btnOk;
	/**
	 * Same list object as OrderSettleAccountsActivity.userCoupons and the adapter's list, so
	 * select flags changed here are visible through all three references.
	 */
	private List<UserCoupon> userCoupons;
	/**
	 * Code of the coupon applied when the screen opened; getView uses it once to pre-select the
	 * matching row and then sets it to null.
	 */
	private String couponCode;
	private CouponAdapter couponAdapter;
	private CommonProgressDialog progressDialog;
	private String payType; // 当前支付方式
	/**
	 * Written when OK is pressed and read by the price handler to choose the result code, so it
	 * must stay unchanged until that request ends.
	 */
	private boolean isSelectCoupon;
	private UserCoupon selectUserCoupon;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_coupon);

		ActivityManager.getInstance().pushOneActivity(this);

		progressDialog = new CommonProgressDialog(SelectCouponActivity.this);

		layoutNotUseCoupon = (LinearLayout) findViewById(R.id.layout_not_use_coupon);
		cbNotUseCoupon = (CheckBox) findViewById(R.id.cb_not_use_coupon);
		listView = (ListView) findViewById(R.id.listview_coupon);
		btnOk = (Button) findViewById(R.id.btn_ok);

		btnOk.setOnClickListener(this);

		layoutNotUseCoupon.setOnClickListener(this);
		cbNotUseCoupon.setOnClickListener(this);

		userCoupons = OrderSettleAccountsActivity.userCoupons;
		couponCode = getIntent().getStringExtra("couponCode");
		payType = getIntent().getStringExtra("payType");

		// With no coupon code passed in, the screen opens with "not use coupon" checked.
		if (StringUtils.isNotBlank(couponCode)) {
			cbNotUseCoupon.setChecked(false);
		} else {
			cbNotUseCoupon.setChecked(true);
		}

		couponAdapter = new CouponAdapter(this, userCoupons, R.layout.coupon_list_item);
		listView.setAdapter(couponAdapter);

		setBackAction();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG);
	}

	

	@Override
	public void onClick(View v) {

		if (lock)
			return;
		lock = true;

		// A click on the checkbox has already toggled it, so only a click on the surrounding
		// layout toggles it by hand.
		if (v == layoutNotUseCoupon || v == cbNotUseCoupon) {

			if (v == layoutNotUseCoupon) {
				cbNotUseCoupon.setChecked(!cbNotUseCoupon.isChecked());
			}

			// Checking "not use" clears every coupon's select flag; unchecking it leaves the flags
			// as they were.
			if (userCoupons != null && userCoupons.size() > 0) {

				if (cbNotUseCoupon.isChecked()) {

					for (int i = 0; i < userCoupons.size(); i++) {
						UserCoupon userCoupon = userCoupons.get(i);
						userCoupon.setSelect(false);
						userCoupons.set(i, userCoupon);
					}

					couponAdapter.notifyDataSetChanged();
				}

			}
			
			lock = false;

		} else if (v == btnOk) {

			// 先找到选中的优惠券
			selectUserCoupon = null;
			isSelectCoupon = false;
			if (userCoupons != null && userCoupons.size() > 0) {
				for (UserCoupon userCoupontemp : userCoupons) {
					if (userCoupontemp.getSelect()) {
						selectUserCoupon = userCoupontemp;
						isSelectCoupon = true;
						break;
					}
				}

			}

			// The request list always has exactly one entry: the chosen code, or an empty string
			// when nothing is selected. For example, a selected coupon with code "A" sends ["A"],
			// and no selection sends [""].
			progressDialog.show();
			//单张优惠券并且不使用优惠券
			List<String> couponCodes = new ArrayList<String>();
			couponCodes.add(selectUserCoupon == null ? "" : selectUserCoupon.getCouponCode());
			HouseApi.getPriceWithCoupon(ClientStateManager.getLoginToken(this), couponCodes, payType, getPriceWithCouponHandler);
			
		}

	}

	/**
	 * TextHttpResponseHandler - 获取当前订单的优惠价格
	 */
	TextHttpResponseHandler getPriceWithCouponHandler = new TextHttpResponseHandler("UTF-8") {

		// Runs after an OK press; it parses the reply into ResultPrice and either returns the
		// price to the caller or shows the server's error and keeps the screen open.
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG, "response result = " + responseString);

			try {

				ResultPrice result = JSON.parseObject(responseString, ResultPrice.class);

				// A responseCode of 0 means the price was computed; any other code goes to
				// PublicUtil.showErrorMsg.
				if (result.getResponseCode() == 0) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("resultPrice", result);

					// Result code 2 carries both resultPrice and the chosen coupon; result code 3
					// carries only resultPrice, meaning no coupon is used.
					if (isSelectCoupon) {
						bundle.putSerializable("userCoupon", selectUserCoupon);
						setResult(2, intent);
					} else {
						setResult(3, intent);
					}

					// This is the same Intent object already passed to setResult, so the bundle
					// added here still reaches the caller when finish delivers the result.
					intent.putExtras(bundle);
					finish();

				} else {
					PublicUtil.showErrorMsg(SelectCouponActivity.this, result);
				}

			} catch (Exception e) {
				// Any exception in parsing or building the result, including a null parse result,
				// ends up here with a "server busy" toast.
				PublicUtil.showToastServerBusy();
			} finally {
				// Runs on every success-path outcome, so the dialog closes and clicks are allowed
				// again even after an error.
				progressDialog.dismiss();
				lock = false;
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Network failure or timeout: the lock is released so the user can press OK again.
			lock = false;
			progressDialog.dismiss();
			PublicUtil.showToastServerOvertime();
		}

	};

	/**
	 * Shows each coupon's name with a checkbox and keeps the choice exclusive by writing select
	 * flags straight into the shared list, then redrawing.
	 */
	class CouponAdapter extends BaseAdapter {
		class ViewHolder {
			TextView txtContent;
			CheckBox cbSelectCoupon;
			LinearLayout layoutRoot;
		}

		private LayoutInflater mInflater;
		private List<UserCoupon> list;
		private int layoutID;
		private Context mContext;

		public CouponAdapter(Context context, List<UserCoupon> list, int layoutID) {
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.layoutID = layoutID;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public UserCoupon getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here looks rows up by id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			final int index = position;
			final UserCoupon userCoupon = list.get(position);

			// A recycled row keeps its views in a ViewHolder stored as the tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(layoutID, null);
				holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
				holder.cbSelectCoupon = (CheckBox) convertView.findViewById(R.id.cb_select_coupon);
				holder.layoutRoot = (LinearLayout) convertView.findViewById(R.id.layout_root);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Re-applied on every bind, because a recycled checkbox still shows the state of the
			// row it last displayed.
			holder.cbSelectCoupon.setChecked(userCoupon.getSelect());

			// Pre-selects the coupon passed in as couponCode when its row is bound, and unchecks
			// "not use" to match.
			if (StringUtils.isNotBlank(couponCode) && couponCode.equals(userCoupon.getCouponCode())) {
				holder.cbSelectCoupon.setChecked(true);
				userCoupon.setSelect(true);
				userCoupons.set(index, userCoupon);
				cbNotUseCoupon.setChecked(false);

				// Cleared so the pre-selection happens once; later redraws follow the user's
				// choices instead of forcing this coupon back on.
				couponCode = null;
			}

			holder.txtContent.setText(userCoupon.getCouponName());
			
			final CheckBox cb = holder.cbSelectCoupon;
			// A new listener is built on each bind so it captures this row's index and checkbox;
			// the same listener serves both the checkbox and the whole row.
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click on the row toggles the checkbox by hand; a click on the checkbox
					// itself has already toggled it.
					if (!(v instanceof CheckBox)) {
						if (cb.isChecked()) {
							cb.setChecked(false);
						} else {
							cb.setChecked(true);
						}
					}

					// Checking a row selects only that row. For example, if row 0 was selected and
					// row 2 is tapped, row 0's flag becomes false and row 2's becomes true, and
					// "not use" is unchecked.
					if (cb.isChecked()) {
						cbNotUseCoupon.setChecked(false);
						for (int i = 0; i < userCoupons.size(); i++) {
							UserCoupon userCoupon = userCoupons.get(i);

							if (i == index) {
								userCoupon.setSelect(true);
							} else {
								userCoupon.setSelect(false);
							}

							userCoupons.set(i, userCoupon);
						}
					} else {
						// Unchecking deselects only this row and leaves "not use" unchecked, so
						// the list can end with no coupon chosen; OK then sends an empty code.
						UserCoupon userCoupon = userCoupons.get(index);
						userCoupon.setSelect(false);
						userCoupons.set(index, userCoupon);
					}

					// Redraws every visible row from the flags so the other rows' checkboxes show
					// the change.
					couponAdapter.notifyDataSetChanged();
				}
			};
			holder.cbSelectCoupon.setOnClickListener(listener);
			convertView.setOnClickListener(listener);
			
			return convertView;
		}

	}
	
	/**
	 * The back arrow finishes without calling setResult, so the caller gets the default canceled
	 * result and no price.
	 */
	private void setBackAction(){

		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		
		backAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	

}
