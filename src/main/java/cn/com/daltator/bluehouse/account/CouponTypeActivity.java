/*
 * Shows the logged-in user's coupon categories, each with its count, and opens the coupon list for
 * a tapped category. initWidget calls showList, which reads the login token and then either opens
 * login (request code 1) or sends the count query. couponTypeHandler gets the reply and either
 * fills the list through a new CouponTypeAdapter or switches to the empty view. The empty view's
 * button and the return from login both go back through showList. progressDialog is shared by the
 * request, the handler and the lifecycle methods, and onDestroy clears it.
 */
package cn.com.daltator.bluehouse.account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultUserCouponCount;
import cn.com.daltator.bluehouse.api.model.UserCouponCount;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.widget.EmptyView;
import cn.com.daltator.bluehouse.widget.LinearLayoutForListView;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class CouponTypeActivity extends KJActivity {

	/**
	 * Shown instead of the list when there is no data or a request fails; its button reruns
	 * showList.
	 */
	@BindView(id = R.id.layout_empty)
	private EmptyView layoutEmpty;
	@BindView(id = R.id.act__mylinearlayout)
	private LinearLayoutForListView couponTypeListView;
	/**
	 * Replaced by a fresh adapter on every successful, non-empty response.
	 */
	private CouponTypeAdapter couponTypeAdapter;
	private CommonProgressDialog progressDialog;

	/**
	 * Used both as the log tag and as the analytics page name, so the start and end events in
	 * onResume and onPause pair up.
	 */
	private String TAG = "CouponTypeActivity";

	@Override
	public void setRootView() {
		setContentView(R.layout.account_coupontype_list);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Adds this screen to the shared activity stack.
		ActivityManager.getInstance().pushOneActivity(aty);
		progressDialog = new CommonProgressDialog(aty);
		setBackAction();
		layoutEmpty.setOnClicked(new EmptyView.OnClicked() {

			@Override
			public void onBtnClicked() {
				showList();
			}
		});
		// First load; without a token this opens the login screen.
		showList();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponTypeActivity.this.finish();
			}
		});
	}

	public void showList() {
		showList(true);
	}

	/**
	 * isTologin decides whether a missing token opens login. It is true for the first load and for
	 * the empty-view button, and false after returning from login, so cancelling login does not
	 * reopen it.
	 */
	public void showList(boolean isTologin) {
		String token = ClientStateManager.getLoginToken(aty);
		if (StringUtils.isEmpty(token)) {
			if (isTologin) {
				PublicUtil.showLoginForResult(aty, 1);
			}
		} else {
			// Every use of progressDialog checks for null because onDestroy sets it to null while
			// a request may still be running.
			if (progressDialog != null) {
				progressDialog.show();
			}
			// The reply goes to couponTypeHandler, which dismisses the dialog on both success and
			// failure.
			HouseApi.queryUserCouponCount(token, couponTypeHandler);
		}
	}

	public void showEmpty(EmptyView.EmptyMode mode) {
		layoutEmpty.setMode(mode);
		// NO_INTERNET mode keeps the empty view's own icon and text; every other mode gets the
		// coupon icon and the no-coupon message.
		if (EmptyView.EmptyMode.NO_INTERNET != mode) {
			layoutEmpty.setIcon(R.drawable.no_coupon_icon).setContentText(
					getString(R.string.coupon_no_data));
		}
		couponTypeListView.setVisibility(View.GONE);
		layoutEmpty.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the login request in showList. The result code is not checked, so
		// the list is retried after any return, and the retry does nothing if there is still no
		// token.
		switch (requestCode) {
		case 1: // 登录
			showList(false);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		// Dismissing here means a reply arriving later finds the dialog already closed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	AsyncHttpResponseHandler couponTypeHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "queryUserCouponCount result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The list is made visible before parsing. When the response code is non-zero or
			// parsing throws, the list keeps whatever it showed before and the empty view stays
			// hidden.
			layoutEmpty.setVisibility(View.GONE);
			couponTypeListView.setVisibility(View.VISIBLE);
			try {
				ResultUserCouponCount couponTypeResult = JSON.parseObject(
						responseString, ResultUserCouponCount.class);
				// A response code of 0 is success; any other code is passed to showErrorMsg for
				// display.
				if (couponTypeResult.getResponseCode() == 0) {
					List<UserCouponCount> list = couponTypeResult
							.getUserCouponCounts();
					// A null or empty list counts as no data and shows the NO_DATA empty view.
					if (list != null && list.size() > 0) {
						couponTypeAdapter = new CouponTypeAdapter(aty, list);
						couponTypeListView.setAdapter(couponTypeAdapter);
					} else {
						showEmpty(EmptyView.EmptyMode.NO_DATA);
					}

				} else {
					PublicUtil.showErrorMsg(aty, couponTypeResult);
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
			// Any failure callback, including HTTP error statuses, is shown as NO_INTERNET.
			showEmpty(EmptyView.EmptyMode.NO_INTERNET);
		}
	};

	/**
	 * Binds UserCouponCount rows. The screen width is read once in the constructor and used to
	 * scale every row's background to full width.
	 */
	class CouponTypeAdapter extends BaseAdapter {
		private final int width;
		private List<UserCouponCount> list;
		LayoutInflater mInflater;

		public CouponTypeAdapter(Context context, List<UserCouponCount> data) {
			this.mInflater = LayoutInflater.from(context);
			this.list = data;
			WindowManager wm = (WindowManager) mInflater.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; the click handler reads the record from list
			// by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.account_coupontype_list_item, null);
				holder.layoutCoupon = (RelativeLayout) convertView
						.findViewById(R.id.layout_coupon);
				holder.layoutCount = (LinearLayout) convertView
						.findViewById(R.id.layout_count);
				holder.imageBg = (ImageView) convertView
						.findViewById(R.id.image_bg);
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_coupon_title);
				holder.txtCount = (TextView) convertView
						.findViewById(R.id.txt_coupon_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtTitle.setText(list.get(position).getCouponTypeName());
			holder.txtCount.setText(String.format(
					aty.getString(R.string.coupon_type_count), list.get(
							position).getCount()));
			// The row's position is stored on the clickable layout so the listener reads the
			// current index at click time.
			holder.layoutCoupon.setTag(Integer.valueOf(position));
			holder.layoutCoupon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) (v.getTag());
					Intent intent = new Intent();
					intent.setClass(aty, CouponActivity.class);
					// CouponActivity receives the category under "type" and its display name under
					// "title".
					intent.putExtra("type", list.get(index).getCouponType());
					intent.putExtra("title",
							list.get(index).getCouponTypeName());
					aty.startActivity(intent);
				}
			});
			// 设置优惠券背景
			ViewGroup.LayoutParams para = holder.imageBg.getLayoutParams();
			// Keeps the background's aspect ratio at screen width: height = width * bgHeight /
			// bgWidth. For a 750x300 image on a 1080-wide screen, height = 1080*300/750 = 432. The
			// positive-size checks also keep the divisor from being zero.
			if (list.get(position).getBackground() != null
					&& list.get(position).getBackground().getHeight() > 0
					&& list.get(position).getBackground().getWidth() > 0) {
				para.width = width;
				para.height = width
						* list.get(position).getBackground().getHeight()
						/ list.get(position).getBackground().getWidth();
				holder.imageBg.setLayoutParams(para);
			}
			// Moves the count text to start at point 110 of the image, scaled to the displayed
			// width. For example, 1080*110/750 = 158 (integer division).
			if (list.get(position).getBackground() != null
					&& list.get(position).getBackground().getHeight() > 0
					&& list.get(position).getBackground().getWidth() > 0) {
				RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) holder.layoutCount
						.getLayoutParams();
				para1.leftMargin = (para.width) * 110
						/ list.get(position).getBackground().getWidth(); // 图片的宽110点开始显示数据
				holder.layoutCount.setLayoutParams(para1);
			}
			// Loads the image at the size held in para. When the background size is not positive,
			// para keeps its earlier values, which on a recycled row are those set for a previous
			// item.
			if (list.get(position).getBackground() != null) {
				KJFUtil.getUtil()
						.getKJB()
						.display(holder.imageBg,
								list.get(position).getBackground().getPicUrl(),
								para.width, para.height);
			}
			return convertView;
		}

		final class ViewHolder {
			public RelativeLayout layoutCoupon;
			public LinearLayout layoutCount;
			public ImageView imageBg;
			public TextView txtTitle;
			public TextView txtCount;
		}

	}
}
