/*
 * Shows the products of one category in a grid and lets the user re-sort them by position, price
 * or sales, open a product's detail, or add it to the cart. onCreate reads the category from the
 * intent and wires the views, and initView sends the first list request; each sort tab calls
 * reload, and productHandler answers every such request by installing a new ProductGridAdapter.
 * Adding to the cart runs through addCart, cartHandler and updateCartAmount to cartNumHandler,
 * which updates the badge and broadcasts the count. The three request paths share progressDialog,
 * which onDestroy sets to null so that later callbacks skip it.
 */
package cn.com.daltator.bluehouse.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import cn.com.daltator.bluehouse.AppContext;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.BuyItem;
import cn.com.daltator.bluehouse.api.model.CategoryProduct;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.ResultCategoryProduct;
import cn.com.daltator.bluehouse.api.model.ResultTotalNum;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.protocol.HTTP;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 显示大类下商品
 */
public class ProductGridActivity extends Activity implements OnClickListener {

	private String TAG = "ProductGridActivity";// 大类销售商品显示

	/**
	 * Item id kept while the login screen runs; only onActivityResult for request 4 reads it, to
	 * retry addCart.
	 */
	private String addCartId;

	private RelativeLayout menuBtn;
	/**
	 * Stops the menu from being launched twice; onActivityResult clears it for every result, not
	 * just for the menu's.
	 */
	private boolean openMenu = false;
	private String categoryID = null;
	private String categoryName = null;
	private GridView gridView;
	/**
	 * The activity itself, used as the Context inside handlers and anonymous listeners, where
	 * "this" would refer to the inner object.
	 */
	private ProductGridActivity main;
	private TextView title;
	private CommonProgressDialog progressDialog;// 等待对话框

	// 排序标签
	private TextView defaultBtn;
	private TextView priceBtn;
	private TextView saleBtn;
	private TextView txtCartAmount;

	private RelativeLayout imgBtn;// 购物车按钮
	private ImageView imgBar;// 过渡动画条

	/**
	 * Index 0 to 2 of the tab the bar last moved to; barChange uses it as the animation start and
	 * then overwrites it.
	 */
	private int currentTab = 0; // 动画起始位置指定组件
	/**
	 * Density and display width stay zero until screenDefault runs, so getPx and barChange give
	 * wrong offsets before then.
	 */
	private float density;
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_by_category);
		main = this;

		categoryID = this.getIntent().getStringExtra("categoryId");
		categoryName = this.getIntent().getStringExtra("categoryName");

		// finish() only asks for the activity to close and does not return, so onCreate returns
		// here without a category.
		if (categoryID == null) {
			finish();
			return;
		}

		title = (TextView) findViewById(R.id.txt_type_title);
		title.setText(categoryName);

		menuBtn = (RelativeLayout) findViewById(R.id.layout_options);
		defaultBtn = (TextView) findViewById(R.id.default_btn);
		priceBtn = (TextView) findViewById(R.id.price_btn);
		saleBtn = (TextView) findViewById(R.id.sale_btn);
		imgBar = (ImageView) findViewById(R.id.img_bar);

		progressDialog = new CommonProgressDialog(main);

		gridView = (GridView) findViewById(R.id.product_grid);
		txtCartAmount = (TextView) findViewById(R.id.txt_car_count);
		imgBtn = (RelativeLayout) findViewById(R.id.layout_car_btn);
		imgBtn.setOnClickListener(this);

		setBackAction();
		initView("position", "asc");
		// Must come before the bar sizing and barChange below, because both depend on density and
		// width.
		screenDefault();
		// Makes the bar 50dp by 2dp; the getPx(50) in barChange's centring math assumes this
		// width.
		imgBar.setLayoutParams(new LinearLayout.LayoutParams(getPx(50), getPx(2)));
		barChange(0);

	}

	/**
	 * Sets the menu and tab listeners, resets the tabs to the default sort, and requests the list
	 * with the given sort. It is called again when the menu picks a new category, and that call
	 * replaces the listeners.
	 */
	private void initView(final String sortField, final String sort) {
		menuBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!openMenu) {
					Intent intent = new Intent(main,
							MarketTopRightDialog.class);
					intent.putExtra("selfBack", true);
					intent.putExtra("categoryId", categoryID);

					openMenu = true;
					// Request code 1 is the one onActivityResult checks for a changed category.
					startActivityForResult(intent, 1);
				}
			}
		});

		defaultBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				barChange(0);
				clearTabStyle();
				defaultBtn.setTextColor(getResources().getColor(
						R.color.btn_blue_selected));
				reload("position", "asc");
				// Resetting the price tag to "up" makes the next price click sort descending,
				// whatever the last price order was.
				priceBtn.setTag("up");
			}
		});

		priceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				barChange(1);
				// initView tags priceBtn before any click can happen, so the tag is set here. ""
				// or "down" sorts ascending; "up" sorts descending.
				String priceState = (String) v.getTag();
				if (priceState.equals("") || priceState.equals("down")) {
					clearTabStyle();
					priceBtn.setTextColor(getResources().getColor(
							R.color.btn_blue_selected));
					priceBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.check_up), null);
					reload("marketPrice", "asc");
					v.setTag("up");
				} else {
					clearTabStyle();
					priceBtn.setTextColor(getResources().getColor(
							R.color.btn_blue_selected));
					priceBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.check_down), null);
					reload("marketPrice", "desc");
					v.setTag("down");

				}
			}
		});

		saleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				barChange(2);
				clearTabStyle();
				saleBtn.setTextColor(getResources().getColor(
						R.color.btn_blue_selected));
				reload("amount", "desc");
				priceBtn.setTag("up");

			}
		});
		clearTabStyle();
		defaultBtn
				.setTextColor(getResources().getColor(R.color.btn_blue_selected));
		// With this tag set, the first price click of a session sorts by marketPrice descending,
		// and each later click flips the order.
		priceBtn.setTag("up");

		if (progressDialog != null)
			progressDialog.show();// 显示等待
		// Same request as reload; productHandler replaces the grid adapter when it answers.
		HouseApi.getAllItemCategory(sortField, sort, categoryID, productHandler);

	}

	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow returns result 0, while the cart-button path in onClick returns
				// 1.
				setResult(0);
				ProductGridActivity.this.finish();
			}
		});
	}

	/**
	 * 大类商品重新加载
	 * 
	 * @param sortField
	 *            排序字段
	 * @param sort
	 *            排序方向
	 */
	public void reload(String sortField, String sort) {
		if (progressDialog != null)
			progressDialog.show();// 显示等待
		HouseApi.getAllItemCategory(sortField, sort, categoryID, productHandler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		openMenu = false;
		// Result code 1 of the menu (request 1) comes back with a "categoryId" extra; the detail
		// screen (request 0) returns 1 without data. The grid reloads only when that
		// category differs from the one shown.
		if (requestCode == 1 && resultCode == 1) {
			String cate = data.getStringExtra("categoryId");
			if (!cate.equals(categoryID)) {
				categoryID = cate;
				categoryName = data.getStringExtra("categoryName");
				title.setText(categoryName);

				// Resets the tab listeners, colours and price tag, and fetches the new category in
				// default order; barChange(0) then slides the bar back to the first tab.
				initView("position", "asc");
				barChange(0);
			}
		}

		// Request 4 is the login started by addCart. If a token now exists, the item saved in
		// addCartId is added.
		if (requestCode == 4) {
			if (!StringUtils.isEmpty(ClientStateManager.getLoginToken(main))) {
				addCart(addCartId);
			}
		}

	}

	/**
	 * Shared by every list request. It dismisses the dialog before parsing, and a parse error or
	 * null result ends in the catch and the server-busy toast.
	 */
	AsyncHttpResponseHandler productHandler = new TextHttpResponseHandler(
			HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "response result = " + responseString);

			if (progressDialog != null)
				progressDialog.dismiss();
			try {
				ResultCategoryProduct categoryProductResult = JSON
						.parseObject(responseString,
								ResultCategoryProduct.class);
				// A grid is built only when the response code is 0 and isSuccess is true; any
				// other result goes to showErrorMsg.
				if (categoryProductResult.getResponseCode() == 0
						&& categoryProductResult.isSuccess) {

					ProductGridAdapter gridAdapter = new ProductGridAdapter(
							main, categoryProductResult.getItems());

					gridView.setAdapter(gridAdapter);
					LogUtils.i(TAG, "success add to car");

				} else {
					PublicUtil.showErrorMsg(main, categoryProductResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			if (progressDialog != null)
				progressDialog.dismiss();
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}
	};

	/**
	 * Holds the product list it is given and builds one cell per product. getItem and getItemId
	 * return the position, so clicks find the product by the id stored in view tags.
	 */
	class ProductGridAdapter extends BaseAdapter {
		// 产品的相关信息

		private List<CategoryProduct> list = new ArrayList<CategoryProduct>();
		LayoutInflater mInflater;

		public ProductGridAdapter(Context context,
				List<CategoryProduct> in_list) {

			mInflater = LayoutInflater.from(context);
			list = in_list;

		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_product_grid_, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.ralation_layout);
			holder.picImage = (ImageView) convertView
					.findViewById(R.id.img_item);
			holder.desText = (TextView) convertView
					.findViewById(R.id.decription_item);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.price_item);
			holder.carBtn = (Button) convertView.findViewById(R.id.car_item);

			convertView.setTag(holder);

			holder.desText.setText(list.get(position).getItemName());

			// If formatPrice gave "12.50", price is "￥12.50" and '.' is at index 3. The first span
			// styles "￥12" (indices 0 to 3), the second styles "50" (4 to 6), and the point itself
			// keeps the plain style.
			String price = "￥"+ StringUtil.formatPrice(list.get(position).getMemberPrice());// 小数点前后使用不同文字样式
			SpannableString styledText = new SpannableString(price);
			styledText
					.setSpan(new TextAppearanceSpan(mInflater.getContext(),
							R.style.price_before_point), 0, price.indexOf('.'),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(
					new TextAppearanceSpan(mInflater.getContext(),
							R.style.price_after_point), price.indexOf('.') + 1,
					price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.priceText.setText(styledText, BufferType.SPANNABLE);

			// The item id is stored as a tag on both the cart button and the card. A card click
			// reaches the activity's onClick default branch, which reads the tag as the product
			// id.
			holder.carBtn.setTag(list.get(position).getItemId());
			holder.layout.setTag(list.get(position).getItemId());
			holder.layout.setOnClickListener(ProductGridActivity.this);
			holder.carBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addCart((String) v.getTag());
				}
			});

			// Only products with an image get resized and loaded; the rest keep the layout's own
			// image size.
			if (list.get(position).getImageVo() !=null) {
				ViewGroup.LayoutParams para = holder.picImage.getLayoutParams();
				// Each cell is a square half of the width less 10dp. For example, width 1080 at
				// density 3 gives (1080 - 30) / 2 = 525 px per side.
				para.width = (width - getPx(10)) / 2;
				para.height = (width - getPx(10)) / 2;
				holder.picImage.setLayoutParams(para);

				// 设置图片加载事件回调
				KJFUtil.getUtil()
						.getKJB()
						.display(holder.picImage,
								 list.get(position).getImageVo().getPicUrl(),
								width, width, null, null, new BitmapCallBack() {

									// After loading, the height follows the bitmap's aspect ratio:
									// a 600x800 bitmap gives 525 * 800 / 600 = 700 px. Multiplying
									// before dividing keeps integer precision.
									@Override
									public void onSuccess(Bitmap bitmap) {
										super.onSuccess(bitmap);
										// 调整ImageView高度使之显示与imageview同宽等比例的长方形
										ViewGroup.LayoutParams para = holder.picImage
												.getLayoutParams();
										para.width = (width - getPx(10)) / 2;
										para.height = ((width - getPx(10)) / 2)
												* bitmap.getHeight()
												/ bitmap.getWidth();
										holder.picImage.setLayoutParams(para);
									}

								});
			}

			return convertView;

		}

		/**
		 * Holds one cell's child views so the image callback can still reach picImage after
		 * getView returns.
		 */
		final class ViewHolder {
			public RelativeLayout layout;
			public ImageView picImage;
			public TextView desText;
			public TextView priceText;
			public Button carBtn;
		}

	}

	/**
	 * Without a login token, it saves the id and opens login with request code 4, and
	 * onActivityResult calls back here after login. With a token, a null id does nothing;
	 * otherwise one unit of the item is sent to the cart.
	 */
	public void addCart(String id) {
		String token = ClientStateManager.getLoginToken(main);
		if (StringUtils.isEmpty(token)) {
			addCartId = id;
			PublicUtil.showLoginForResult(main, 4);
			return;
		}
		if (id != null) {

			List<BuyItem> items = new ArrayList<BuyItem>();
			BuyItem item = new BuyItem();
			item.setItemId(id);
			item.setNum(1);

			items.add(item);

			if (progressDialog != null)
				progressDialog.show();

			HouseApi.addCart(token, items, cartHandler);
		}
	}

	/**
	 * Answers addCart. The dialog is dismissed here on every path except success, where
	 * cartNumHandler closes it.
	 */
	AsyncHttpResponseHandler cartHandler = new TextHttpResponseHandler(
			HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "response result = " + responseString);

			try {
				ResultBase baseResult = JSON.parseObject(responseString,
						ResultBase.class);
				// On success the dialog stays up. updateCartAmount's handler dismisses it once the
				// cart count returns.
				if (baseResult.getResponseCode() == 0 && baseResult.isSuccess) {
					// This broadcast carries no extras; the one sent from cartNumHandler adds the
					// "amount" count.
					Intent mIntent = new Intent("cn.com.daltator.bluehouse");
					sendBroadcast(mIntent);
					PublicUtil.showToast(main, getString(R.string.add_to_cart_success));
					updateCartAmount();
					LogUtils.i(TAG, "success add to car");

				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					PublicUtil.showErrorMsg(main, baseResult);
				}
			} catch (Exception e) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the dialog to null makes the null checks in every handler skip it once the
		// activity is gone.
		progressDialog = null;
	}

	@Override
	public void onClick(View view) {
		// The cart button is matched by id. Any other view using this listener is a product card
		// whose tag holds the item id.
		switch (view.getId()) {
		case R.id.layout_car_btn:// 显示购物车页面
			String token = ClientStateManager.getLoginToken(main);
			if (StringUtils.isEmpty(token)) {
				// Request code 0 gets no handling in onActivityResult beyond clearing openMenu, so
				// after logging in the user taps the cart again.
				PublicUtil.showLoginForResult(main, 0);
				return;
			}
			PublicUtil.showCartView(this);

			 // Result 1 tells the caller the cart was opened, and this screen closes.
			 setResult(1);
			 finish();

			break;

		default:// 跳转到相应的商品详情

			String id = (String) view.getTag();

			Intent intent = new Intent();
			intent.setClass(this, ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("id", id);
			intent.putExtras(bundle);

			// Request code 0; when the detail screen returns, onActivityResult does nothing more
			// than clear openMenu.
			startActivityForResult(intent, 0);

			break;
		}

	}

	/**
	 * Sets all three tabs to black on view_bg and the price arrow to uncheck. Every tab click
	 * calls this before highlighting itself.
	 */
	public void clearTabStyle() {
		defaultBtn.setTextColor(getResources().getColor(R.color.text_black));
		defaultBtn.setBackgroundColor(getResources().getColor(R.color.view_bg));
		priceBtn.setTextColor(getResources().getColor(R.color.text_black));
		priceBtn.setBackgroundColor(getResources().getColor(R.color.view_bg));
		saleBtn.setTextColor(getResources().getColor(R.color.text_black));
		saleBtn.setBackgroundColor(getResources().getColor(R.color.view_bg));
		priceBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.uncheck), null);
	}

	@SuppressWarnings("unused")
	private static final int promptTokenExpiredDialog = 1;

	@SuppressWarnings("unused")
	private void showDialogFragment(int id) {
		switch (id) {
		case promptTokenExpiredDialog:
			PublicUtil.showMessageTokenExpire(main);
			break;
		default:
			throw new IllegalArgumentException("unkown dialog id " + id);
		}
	}

	private void screenDefault() {
		// 获取屏幕分辨率，适配屏幕
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		width = AppContext.getInstance().getDisplayWidth();
	}

	/**
	 * Truncates toward zero: 50dp at density 2.75 gives 137, not 138.
	 */
	public int getPx(int dip) {
		return (int) (dip * density);
	}

	// 导航栏动画设置
	private void barChange(int toTab) {

		// The bar's left offset centres it in one third of the width. With width 1080 and density
		// 3, each third is 360, the bar is 150 and the margin is 105, so tab 0 sits at 105 and tab
		// 2 at 105 + 720 = 825.
		int mCurrentLeft = (width / 3 - getPx(50)) / 2
				+ currentTab * width / 3;

		int mToLeft = (width / 3 - getPx(50)) / 2 + width * toTab / 3;

		AnimationSet animationSet = new AnimationSet(true);
		// A TranslateAnimation moves only the drawing, not the layout position. Both ends are
		// therefore measured from the bar's layout origin, and the start is computed from
		// currentTab instead of read from the view.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				mCurrentLeft, mToLeft, 0f, 0f);
		animationSet.addAnimation(translateAnimation);

		animationSet.setFillBefore(true);
		// With fillAfter the bar stays drawn at the target tab after the 300 ms slide ends.
		animationSet.setFillAfter(true);
		animationSet.setDuration(300);
		imgBar.startAnimation(animationSet);

		currentTab = toTab;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The badge is refreshed on every resume, including returns from login, detail and cart.
		updateCartAmount();
		// Page tracking is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面结束
		if (progressDialog != null)
			progressDialog.dismiss();// 等待对话框取消

	}

	public void updateCartAmount() {
		String token = ClientStateManager.getLoginToken(main);
		// Without a token the badge is left as it is and no request is sent.
		if (StringUtils.isEmpty(token)) {
			return;
		}
		HouseApi.getTotalItems(token, cartNumHandler);

	}

	AsyncHttpResponseHandler cartNumHandler = new TextHttpResponseHandler(
			HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "response result = " + responseString);
			// Closes the dialog that cartHandler left open after a successful add; when this
			// request comes from onResume, no dialog is open.
			if (progressDialog != null)
				progressDialog.dismiss();
			try {
				ResultTotalNum totalResult = JSON.parseObject(
						responseString, ResultTotalNum.class);
				if (totalResult.getResponseCode() == 0
						&& totalResult.isSuccess) {
					cartAmountSuccess(totalResult);
					Intent mIntent = new Intent("cn.com.daltator.bluehouse");
					mIntent.putExtra("amount", totalResult.getTotal());
					sendBroadcast(mIntent);

					LogUtils.i(TAG, "success carNumHandler");

				} else {
					PublicUtil.showErrorMsg(main, totalResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			if (progressDialog != null)
				progressDialog.dismiss();
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}
	};

	/**
	 * A total of 0 or less hides the badge, 7 shows "7", and 150 shows "99+".
	 */
	private void cartAmountSuccess(ResultTotalNum totalResult) {
		if (totalResult.getTotal() > 0) {
			if (totalResult.getTotal() > 99) {
				txtCartAmount.setText("99+");// 大于99件显示99+
			} else {
				txtCartAmount.setText(String.valueOf(totalResult.getTotal()));
			}
			txtCartAmount.setVisibility(View.VISIBLE);
		} else {
			txtCartAmount.setVisibility(View.GONE);
		}
	}
}
