/*
 * Hosts the app's five-tab bottom navigation and keeps the cart tab's count badge current.
 * onCreate builds parallel arrays of fragment classes, icons and labels and turns them into tabs.
 * It then registers a receiver for cart-change broadcasts and, when a login token is present, asks
 * HouseApi for the cart total. Both the receiver and the HTTP handler write into the badge view
 * captured while the cart tab was built, so the tabs must exist before either runs. After a tab is
 * chosen from the launching intent, any pending push navigation stored in PushUtil is consumed,
 * which may switch tab again or open another screen.
 */
package cn.com.daltator.bluehouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.daltator.bluehouse.account.OrderDetailsActivity;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.ResultTotalNum;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.market.ProductDetailActivity;
import cn.com.daltator.bluehouse.market.ProductGridActivity;
import cn.com.daltator.bluehouse.market.ReceiveCouponActivity;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PreUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.PushUtil;
import cn.com.daltator.bluehouse.widget.BmFragmentTabHost;
import cn.com.daltator.lib.view.CommonAlertDialog;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class MainTabActivity extends FragmentActivity {

	/**
	 * Action string that cart-change broadcasts use; the receiver reads an int "amount" extra from
	 * them.
	 */
	private static final String INTENTFILTER_ACTION = "cn.com.daltator.bluehouse";

	/**
	 * Ids handled by showDialogFragment; any other id makes it throw.
	 */
	private static final int promptExitDialog = 1;
	private static final int promptTokenExpiredDialog = 2;

	/** 底部标签的图片 */
	private int[] mImageViewArray;

	private BmFragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;

	/** tab切换界面 */
	private Class[] fragmentArray;

	/** 底部标签的名字 */
	private String[] mTextviewArray;

	private ActivityManager manager;

	private TextView cartAmount;

	private CartAmountChangeReceiver cartAmountChangeReceiver;

	private MainTabActivity main;
	/**
	 * Static, so the last selected tab index is shared across instances; the tab-change listener
	 * updates it.
	 */
	public static int currentTag = 0;

	/**
	 * These index constants match each class's position in fragmentArray and each label's position
	 * in mTextviewArray.
	 */
	private final int HOME_FRAGMENT = 0;
	private final int FRIEND_FRAGMENT = 1;
	private final int MARKET_FRAGMENT = 2;
	private final int CART_FRAGMENT = 3;
	private final int ACCOUNT_FRAGMENT = 4;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		main = this;
		// 开启百度推送
		if (!PreUtils.isBind(this)) {
			// Push registration starts only while PreUtils reports that the device is not yet
			// bound.
			PushManager.startWork(this, 0,
					"YOUR_BAIDU_PUSH_API_KEY");
		}
		manager = ActivityManager.getInstance();
		// Tracks this activity in the shared ActivityManager, the same instance the exit dialog
		// later asks to finish all activities.
		manager.pushOneActivity(this);
		// 初始化数据
		fragmentArray = new Class[] { HomeFragment.class,
				MoonFriendFragment.class, MarketFragment.class,
				CartFragment.class, AccountFragment.class };
		// The three arrays are parallel: index i gives tab i its fragment, icon and label, so they
		// must keep the same length and order.
		mImageViewArray = new int[] { R.drawable.tab_home,
				R.drawable.tab_zjyf, R.drawable.tab_market,
				R.drawable.tab_cart, R.drawable.tab_me };
		mTextviewArray = new String[] {
				getResources().getString(R.string.moon_home),
				getResources().getString(R.string.moon_friend),
				getResources().getString(R.string.moon_market),
				getResources().getString(R.string.my_cart),
				getResources().getString(R.string.my_account) };

		// 初始化标签
		initView();

		// 注册广播接收者，广播类型为：购物车数量变更
		cartAmountChangeReceiver = new CartAmountChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(INTENTFILTER_ACTION);
		// Registered after initView so that cartAmount is set before any broadcast can touch it;
		// onDestroy unregisters it.
		registerReceiver(cartAmountChangeReceiver, intentFilter);

		// The server cart total is fetched only when the stored login token is non-empty; for
		// logged-out users the badge stays as it was built.
		if (!"".equals(ClientStateManager.getLoginToken(main))) {
			changeCartAmount();
		}
		// The launching intent's tab defaults to 0 (home); redirectToAction runs afterwards, so a
		// pending push target overrides this choice.
		tabTo(getIntent().getIntExtra("derect_to_tab", 0));
		redirectToAction();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing or out-of-range "derect_to_tab" extra falls back to tab 2, so only indexes 0
		// to 4 reach tabTo.
		int tab = intent.getIntExtra("derect_to_tab", 2);
		if (tab < 0 || tab > 4)
			tab = 2;
		tabTo(tab);
		LogUtils.d("MainTabActivity", "tab to" + tab);
		// Each new intent refreshes the cart badge for logged-in users before any push redirect is
		// applied.
		if (!"".equals(ClientStateManager.getLoginToken(main))) {
			changeCartAmount();
		}
		redirectToAction();
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (BmFragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab content fragments are placed into R.id.realtabcontent through the support fragment
		// manager.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragmentArray.length; i++) {
			// The label doubles as the tab id, which onTabChanged matches back to an index, so the
			// labels must be distinct.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

		// Maps the selected tab's id (its label) back to an index in currentTag; an id that
		// matches no label leaves currentTag unchanged.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// 点击事件
				if (mTextviewArray[0].equals(tabId)) { // 首页
					currentTag = HOME_FRAGMENT;
				} else if (mTextviewArray[1].equals(tabId)) { // 月亮之友
					currentTag = FRIEND_FRAGMENT;
				} else if (mTextviewArray[2].equals(tabId)) { // 月亮集市
					currentTag = MARKET_FRAGMENT;
				} else if (mTextviewArray[3].equals(tabId)) { // 购物车
					currentTag = CART_FRAGMENT;
				} else if (mTextviewArray[4].equals(tabId)) { // 我的帐号
					currentTag = ACCOUNT_FRAGMENT;
				}

			}
		});
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		// Index 3 is the cart tab; its count view is kept as the badge that the receiver and the
		// HTTP handler update.
		if (index == 3) {
			cartAmount = (TextView) view.findViewById(R.id.txt_count);
		}

		return view;
	}

	private void showDialogFragment(int id) {
		switch (id) {
		case promptExitDialog:
			CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(
					main);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setMessage(getString(R.string.exit_app_dialog_msg));
			dialog.setPositiveButton(getString(R.string.btn_exit),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishes this activity, then every activity tracked by manager, and
							// signs the analytics profile off.
							finish();
							manager.finishAllActivity();
							MobclickAgent.onProfileSignOff();
						}
					});
			dialog.setNegativeButton(getString(R.string.btn_again), null);
			dialog.show();
			break;
		case promptTokenExpiredDialog:
			PublicUtil.showMessageTokenExpire(main);
			break;
		default:
			// Reached only for ids other than the two dialog constants.
			throw new IllegalArgumentException("unkown dialog id " + id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-press event (repeat count 0) opens the exit dialog and is consumed;
		// held-key repeats and all other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			showDialogFragment(promptExitDialog);
			return true;
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解注册广播接收者
		unregisterReceiver(cartAmountChangeReceiver);
	}

	/**
	 * Single response handler shared by every changeCartAmount call; it decodes the response body
	 * as UTF-8 text.
	 */
	AsyncHttpResponseHandler handler = new TextHttpResponseHandler(
			"UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("MainTabActivity", "response result = " + responseString);
			try {
				ResultTotalNum result = JSON.parseObject(responseString,
						ResultTotalNum.class);
				// Response code 0 means success, and the total is capped for display: 42 shows
				// "42", 150 shows "99+", and 0 or less hides the badge. Any other code is passed
				// to PublicUtil.showErrorMsg.
				if (result.getResponseCode() == 0) {
					if (result.getTotal() > 0) {
						if (result.getTotal() > 99) {
							cartAmount.setText("99+");
						} else {
							cartAmount.setText(String.valueOf(result.getTotal()));
						}
						cartAmount.setVisibility(View.VISIBLE);
					} else {
						cartAmount.setVisibility(View.GONE);
					}
				} else {
					PublicUtil.showErrorMsg(main, result);
				}
			} catch (Exception e) {
				// Any exception, from parsing or from a null parsed result, ends here as a
				// server-busy toast.
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Every failure shows the same timeout toast, whatever the status code.
			PublicUtil.showToastServerOvertime();
		}
	};

	public void changeCartAmount() {
		// The call is asynchronous, so the badge changes only later, when handler receives the
		// response.
		HouseApi.getTotalItems(ClientStateManager.getLoginToken(this), handler);
	}

	/**
	 * 购物车数量变化广播接收者
	 */
	public class CartAmountChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the same cap as handler, so an amount of 120 shows "99+". With a login token, a
			// positive amount is shown directly and zero or less triggers a server refetch.
			// Without a token, only a negative amount hides the badge, and other values leave it
			// alone.
			if (intent.getAction().equals(INTENTFILTER_ACTION)) {
				int amount = intent.getIntExtra("amount", 0);
				if (!"".equals(ClientStateManager.getLoginToken(main))) {
					if (amount > 0) {
						if (amount > 99) {
							cartAmount.setText("99+");
						} else {
							cartAmount.setText(String.valueOf(amount));
						}
						cartAmount.setVisibility(View.VISIBLE);
					} else {
						changeCartAmount();
					}
				} else {
					if (amount < 0) {
						cartAmount.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 跳转到哪个tab页
	 */
	public void tabTo(int tab) {
		// tab indexes the tabs in the order initView added them, from 0 for home to 4 for account.
		mTabHost.setCurrentTab(tab);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so that the analytics SDK records this page's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

	}

	private void share() {
	}

	// 判断是否定向到某个页面
	private void redirectToAction() {
		// PushUtil holds the pending target in static fields. Each branch clears it, so a redirect
		// fires once and a later onCreate or onNewIntent finds nothing. Unrecognised actions also
		// clear the state and show the home tab.
		if (!StringUtils.isEmpty(PushUtil.redirectAction)) {

			if ("dingdanxiangqing".equals(PushUtil.redirectAction)) {
				Intent intent = new Intent();
				intent.setClass(this, OrderDetailsActivity.class);
				// Extras are read from PushUtil before PushUtil.clear() runs; keep this order in
				// every branch.
				intent.putExtra("orderCode", PushUtil.orderId);
				PushUtil.clear();
				this.startActivity(intent);
			} else if ("yueliangzhijia".equals(PushUtil.redirectAction)) {
				PushUtil.clear();
				tabTo(0);
			} else if ("yueliangzhiyou".equals(PushUtil.redirectAction)) {
				PushUtil.clear();
				tabTo(1);
			} else if ("yueliangshangcheng".equals(PushUtil.redirectAction)) {
				PushUtil.clear();
				tabTo(2);
			} else if ("chanpinfenlei".equals(PushUtil.redirectAction)) {
				Intent intent = new Intent();
				intent.setClass(this, ProductGridActivity.class);
				intent.putExtra("categoryId", PushUtil.cid);
				intent.putExtra("categoryName", PushUtil.name);
				PushUtil.clear();
				this.startActivity(intent);
			} else if ("chanpinxiangqing".equals(PushUtil.redirectAction)) {
				Intent intent = new Intent();
				intent.setClass(this, ProductDetailActivity.class);
				intent.putExtra("id", PushUtil.itemId);
				intent.putExtra("isFromCart", false);
				PushUtil.clear();
				this.startActivity(intent);
			} else if ("lingquyouhuiquan".equals(PushUtil.redirectAction)) {
				Intent intent = new Intent();
				intent.setClass(this, ReceiveCouponActivity.class);
				PushUtil.clear();
				this.startActivity(intent);
			} else {
				PushUtil.clear();
				tabTo(0);
			}
		}
	}
}
