/*
 * Shows the activity coupons that the user can claim and lets them claim one. On creation the
 * screen shows a progress dialog and requests the coupon list. queryActivityCouponHandler then
 * attaches a CouponAdapter to the list view when the list is non-empty, and closes the dialog.
 * Tapping a row's receive area sends a claim through getCouponHandler, and the shared lock flag
 * blocks further claims until that handler clears it. The OK button opens the coupon type screen
 * for logged-in users and otherwise asks for login with request code 3.
 */
package cn.com.daltator.bluehouse.market;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.CouponTypeActivity;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ActivityCoupon;
import cn.com.daltator.bluehouse.api.model.ResultActivityCoupon;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class ReceiveCouponActivity extends Activity {
	private final String TAG = "ReceiveCouponActivity";
	private CommonProgressDialog progressDialog;
	private Button btnOk;
	private List<ActivityCoupon> activityCoupons;
	private CouponAdapter couponAdapter;
	private ListView listView;
	/**
	 * True while a claim request is pending. It is set in the row click listener and cleared by
	 * getCouponHandler on every outcome, or right away when no token exists.
	 */
	private boolean lock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_receive_coupon);
		
		ActivityManager.getInstance().pushOneActivity(this);
		
		progressDialog = new CommonProgressDialog(this);
		btnOk = (Button) this.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only token counts as logged out here, so the user is sent
				// to login with request code 3.
				if(StringUtils.isNotBlank(ClientStateManager.getLoginToken(ReceiveCouponActivity.this))){
					Intent intent = new Intent(ReceiveCouponActivity.this,CouponTypeActivity.class);
					startActivity(intent);
				}else{
					PublicUtil.showLoginForResult(ReceiveCouponActivity.this, 3);
				}
			}
		});
		
		// The dialog is shown before the request so that either callback of
		// queryActivityCouponHandler can dismiss it.
		progressDialog.show();
		HouseApi.queryActivityCoupon(queryActivityCouponHandler);
		
		setBackAction();
	}

	// 统计代码
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	// 统计代码
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // Activity会话结束
	}
	
	/**
	 * A response code of 0 means success, and any other code is passed to showErrorMsg. A parse
	 * failure, including a null result or null coupon list, lands in the catch and shows the
	 * server-busy toast. The finally block closes the dialog on every onSuccess path.
	 */
	private AsyncHttpResponseHandler queryActivityCouponHandler = new TextHttpResponseHandler("UTF-8"){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "response result = " + responseString);
			try {
				ResultActivityCoupon result = JSON.parseObject(responseString, ResultActivityCoupon.class);
				if(result.getResponseCode() == 0) {
					activityCoupons = result.getActCoupons();
					// With an empty list no adapter is attached, so the list view stays without
					// rows.
					if(activityCoupons.size() > 0){
						listView = (ListView) findViewById(R.id.listview_coupon);
						couponAdapter = new CouponAdapter(ReceiveCouponActivity.this, activityCoupons, R.layout.coupon_receive_list_item);
						listView.setAdapter(couponAdapter);
					}
				}else{
					PublicUtil.showErrorMsg(ReceiveCouponActivity.this, result);
				}
			} catch (Exception e) {
				PublicUtil.showToastServerBusy();
			}
			finally{
				progressDialog.dismiss();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// A network or HTTP failure also closes the dialog, so it never stays open after the
			// request ends.
			progressDialog.dismiss();
			PublicUtil.showToastServerOvertime();
		}
		
	};
	
	/**
	 * Handles the reply to a single coupon claim. It releases lock on every outcome so that
	 * another row can be claimed.
	 */
	private AsyncHttpResponseHandler getCouponHandler = new TextHttpResponseHandler("UTF-8"){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "response result = " + responseString);
			try {
				ResultBase result = JSON.parseObject(responseString, ResultBase.class);
				if(result.getResponseCode() == 0) {
					PublicUtil.showCustomToast(ReceiveCouponActivity.this, getString(R.string.coupon_receive_success), true);
				}else{
					PublicUtil.showErrorMsg(ReceiveCouponActivity.this, result);
				}
			} catch (Exception e) {
				PublicUtil.showToastServerBusy();
			}finally{
				// Releasing the lock in finally covers success, error codes and parse exceptions
				// alike.
				lock = false;
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			lock = false;
			PublicUtil.showToastServerOvertime();
		}
		
	};
	
	@SuppressLint("SimpleDateFormat")
	class CouponAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<ActivityCoupon> list;
		private int layoutID;
		private Context mContext;

		public CouponAdapter(Context context, List<ActivityCoupon> list,
				int layoutID) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
			this.layoutID = layoutID;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ActivityCoupon getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ActivityCoupon activityCoupon = list.get(position);
			ViewHolder holder;
			// A new view is built only when no recycled view is given, and its holder is stored as
			// the tag so later binds can skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(layoutID, null);
				holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txt_createtime);
				holder.txtReceive = (TextView) convertView.findViewById(R.id.txt_receive);
				holder.layoutReceive = (LinearLayout) convertView.findViewById(R.id.layout_receive);
				holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Listeners are set again on every bind because a recycled view would otherwise keep
			// the click handler of the coupon it showed before.
			holder.layoutReceive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// While a claim is pending, further taps on any row are ignored.
					if(!lock){
						lock = true;
						if(StringUtils.isNotEmpty(ClientStateManager.getLoginToken(ReceiveCouponActivity.this))){
							HouseApi.getCoupon(ClientStateManager.getLoginToken(ReceiveCouponActivity.this), activityCoupon.getActCode(), getCouponHandler);
						}else{
							// No request was sent, so the lock is released here or claims would
							// stay blocked.
							lock = false;
							PublicUtil.showLoginForResult(ReceiveCouponActivity.this, 3);
						}
					}
				}
			});
			
			holder.layoutContent.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					PublicUtil.showCouponDetailView(ReceiveCouponActivity.this , activityCoupon);
				}
				
			});
			
			// new Date(long) reads each value as milliseconds since the epoch, and the date is
			// formatted in the device time zone. In a UTC zone, a start of 86400000 becomes
			// 1970-01-02.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date startDate = new Date( activityCoupon.getStartDate());
			String startDay=sdf.format(startDate);
			Date endDate = new Date( activityCoupon.getEndDate());
			String endDay=sdf.format(endDate);
			holder.txtContent.setText(activityCoupon.getCouponName());
			// The period string takes the start day and the end day as its two format arguments,
			// in that order.
			holder.txtDate.setText(String.format(getString(R.string.coupon_period_of_use), startDay,endDay));
			holder.txtReceive.setText(getString(R.string.coupon_receive_txt));
			
			return convertView;
		}

		class ViewHolder {
			TextView txtContent;
			TextView txtDate;
			TextView txtReceive;
			LinearLayout layoutReceive;
			LinearLayout layoutContent;
		}
	}
	
	/**
	 * The back icon closes this screen with finish().
	 */
	private void setBackAction(){
		ImageView backAction = (ImageView) this.findViewById(R.id.back_action);
		backAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
