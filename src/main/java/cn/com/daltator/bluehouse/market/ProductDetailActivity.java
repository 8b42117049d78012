/*
 * Shows one product, whose id comes from the launching Intent, and lets the user add it to the
 * cart. onCreate shows a progress dialog and requests the product; productHandler then fills the
 * name, prices, detail pictures and the looping top image carousel, or closes the screen on any
 * failure. A pictures tab and a comments tab share one animated underline bar, and comments are
 * fetched ten per page: first when the comments tab opens, then on each pull-up. Cart actions need
 * a login token; without one a login screen is started for result, and onActivityResult resumes
 * the action. The cart badge comes from a separate count request whose total is also broadcast.
 */
package cn.com.daltator.bluehouse.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.daltator.bluehouse.AppContext;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.adapter.CommentListAdapter;
import cn.com.daltator.bluehouse.adapter.PicListAdapter;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.BuyItem;
import cn.com.daltator.bluehouse.api.model.Comment;
import cn.com.daltator.bluehouse.api.model.ImageUrl;
import cn.com.daltator.bluehouse.api.model.Product;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.ResultComment;
import cn.com.daltator.bluehouse.api.model.ResultProduct;
import cn.com.daltator.bluehouse.api.model.ResultTotalNum;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.bluehouse.widget.CustomViewPager;
import cn.com.daltator.bluehouse.widget.LinearLayoutForListView;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshBase;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshScrollView;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.protocol.HTTP;

/**
 * Serves as its own click listener for every button and as the carousel's page listener, so
 * onClick and onPageSelected dispatch on view id and position.
 */
public class ProductDetailActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * This activity, kept as the context for the response handlers and the PublicUtil calls.
	 */
	private ProductDetailActivity main;

	private String TAG = "ProductDetailActivity";
	private ImageView[] mImageViews;//ImageView组
	private CustomViewPager viewPager;//展示图片的viewpage

	private ViewGroup group;
	private ImageView[] tips;
	private FrameLayout detailLayout;
	private FrameLayout commentLayout;
	private RelativeLayout imgBtn;
	private LinearLayoutForListView picList;
	private LinearLayoutForListView commentList;
	private TextView picBtn;
	private TextView commentBtn;
	private LinearLayout layout;
	private TextView productName;
	private TextView productPrice;
	private TextView marketPrice;
	private TextView nodata_details;
	private TextView nodata_comments;
	private ImageView imgBar;
	/**
	 * Tab the bar sits under: 0 for pictures, 1 for comments. barChange reads it as the animation
	 * start and then overwrites it.
	 */
	private int currentTab = 0;
	private String productId = "";
	private ImageView addBtn;
	private ImageView reduceBtn;
	private EditText countEdit;
	private float density;
	private int width;
	private Product product;

	private CommonProgressDialog progressDialog;
	private List<Comment> commentInfos = new ArrayList<Comment>();
	/**
	 * Next comment page to request. It starts at 1 and only refreshComment raises it, so while
	 * both this and maxPage are 1, no comment page has loaded yet.
	 */
	private int nextPage = 1;
	private int maxPage = 1;
	private static final int promptTokenExpiredDialog = 1;
	private PullToRefreshScrollView pullRefresh; 
	private TextView txtCartAmount;
	private TextView txtKefu;
	private ImageView imgKefu;
	private TextView txtYoufei;
	/**
	 * When true, the cart button only closes this screen with result 1 and does not open the cart
	 * view.
	 */
	private boolean isFromCart;
	
    /**
     * Parses the cart total. On success it updates the badge and broadcasts the total. A failed
     * parse shows the server-busy toast, and a network failure shows the timeout toast.
     */
    AsyncHttpResponseHandler cartNumHandler = new TextHttpResponseHandler(HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("ProductGridActivity", "response result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultTotalNum totalResult = JSON.parseObject(responseString, ResultTotalNum.class);
				// Both a response code of 0 and the success flag are required. Anything else goes
				// to the server's error message.
				if (totalResult.getResponseCode() == 0
						&& totalResult.isSuccess) {
					cartAmountSuccess(totalResult);
					//此处要实现将总数传递到主页面UI更新
					Intent mIntent = new Intent("cn.com.daltator.bluehouse");
					mIntent.putExtra("amount", totalResult.getTotal());
					sendBroadcast(mIntent);
					
					LogUtils.i("ProductDetailActivity", "success carNumHandler");
				} else {
					PublicUtil.showErrorMsg(main, totalResult);
				}
			} catch (Exception e) {
				LogUtils.e("ProductDetailActivity", e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e("ProductDetailActivity",throwable.getMessage());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}

    };
    /**
     * Only the first entry of the returned item list is used. An error code, an empty list, a
     * parse exception and a network failure all show the no-data label and finish the activity, so
     * the screen never stays open without a product.
     */
    AsyncHttpResponseHandler productHandler = new TextHttpResponseHandler(HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("ProductDetailActivity", "response result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultProduct productResult = JSON.parseObject(responseString, ResultProduct.class);
				if (productResult.getResponseCode() == 0
						&& productResult.isSuccess && productResult.getItemInfoList() != null && productResult.getItemInfoList().size() > 0) {
					getProductSuccess(productResult.getItemInfoList().get(0));
					LogUtils.i("ProductDetailActivity", "success productHandler");
				} else {
					PublicUtil.showErrorMsg(main, productResult);
					nodata_details.setVisibility(View.VISIBLE);
					finish();
				}
			} catch (Exception e) {
				LogUtils.e("ProductDetailActivity", e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
				nodata_details.setVisibility(View.VISIBLE);
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e("ProductDetailActivity",throwable.getMessage());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
			nodata_details.setVisibility(View.VISIBLE);
			finish();
		}

    };
    /**
     * Handles one page of comments, from the first fetch or from a pull-up.
     */
    AsyncHttpResponseHandler commentHandler = new TextHttpResponseHandler(HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("ProductGridActivity", "response result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultComment commentResult = JSON.parseObject(responseString, ResultComment.class);
				if (commentResult.getResponseCode() == 0
						&& commentResult.isSuccess) {
					// Ceiling division by the page size of 10 that the requests use. For example,
					// 25 gives 25 % 10 = 5, so 2 + 1 = 3 pages; 30 gives exactly 3; 0 gives 0.
					maxPage = commentResult.getPageCount()%10 == 0 ? commentResult.getPageCount()/10 : (commentResult.getPageCount()/10 +1 );
					refreshComment(commentResult.getItemCommentList());
					LogUtils.i("ProductDetailActivity", "success add to car");
				} else {
					PublicUtil.showErrorMsg(main, commentResult);
					// The pull-to-refresh view is told the refresh is complete on every path, or
					// it would stay in its refreshing state.
					pullRefresh.onRefreshComplete();
					// Comments from earlier pages stay listed after a failed later page. The
					// no-data label appears only when nothing has loaded.
					if(commentInfos != null && commentInfos.size() > 0){
						nodata_comments.setVisibility(View.GONE);
					}else{
						nodata_comments.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				LogUtils.e("ProductDetailActivity", e.getMessage());
				pullRefresh.onRefreshComplete();
				PublicUtil.showToastServerBusy(AppContext.getInstance());
				if(commentInfos != null && commentInfos.size() > 0){
					nodata_comments.setVisibility(View.GONE);
				}else{
					nodata_comments.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e("ProductDetailActivity",throwable.getMessage());
			// On a network failure the no-data label is shown whether or not earlier pages are
			// already listed.
			pullRefresh.onRefreshComplete();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			nodata_comments.setVisibility(View.VISIBLE);
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}

    };
    /**
     * On success it sends a fresh cart-count request, shows the confirmation toast and closes the
     * screen. The count response is handled by cartNumHandler.
     */
    AsyncHttpResponseHandler cartHandler = new TextHttpResponseHandler(HTTP.UTF_8) {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtils.d("ProductGridActivity", "response result = " + responseString);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				ResultBase baseResult = JSON.parseObject(responseString, ResultBase.class);
				if (baseResult.getResponseCode() == 0
						&& baseResult.isSuccess) {
					updateCartAmount();
					PublicUtil.showToast(main, getString(R.string.add_to_cart_success));
					finish();
					LogUtils.i("ProductDetailActivity", "success add to car");
				} else {
					PublicUtil.showErrorMsg(main, baseResult);
				}
			} catch (Exception e) {
				LogUtils.e("ProductDetailActivity", e.getMessage());
				PublicUtil.showToastServerBusy(AppContext.getInstance());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogUtils.e("ProductDetailActivity",throwable.getMessage());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			PublicUtil.showToastServerOvertime(AppContext.getInstance());
		}

    };

    @Override
    protected void onDestroy() {
    	// After the base call, the indicator dots and the detail list are dropped.
    	super.onDestroy();
    	tips = null;
    	picList = null;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		ActivityManager.getInstance().pushOneActivity(this);
		main = this;
		// The product id comes from the "id" extra. isFromCart defaults to false when the extra is
		// absent.
		productId = getIntent().getStringExtra("id");
		isFromCart = getIntent().getBooleanExtra("isFromCart", false);
		// finish() only schedules closing, so onCreate returns here without a productId.
		if(StringUtils.isEmpty(productId)){
			finish();
			return;
		}
		txtCartAmount = (TextView)findViewById(R.id.txt_car_count);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		txtYoufei = (TextView)findViewById(R.id.txt_market_youfei);
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		detailLayout = (FrameLayout)findViewById(R.id.product_details_frame);
		commentLayout = (FrameLayout)findViewById(R.id.product_details_comment);
		picList = (LinearLayoutForListView)findViewById(R.id.product__detail_linearlayout);
		commentList = (LinearLayoutForListView)findViewById(R.id.product__comment_linearlayout);
		picBtn = (TextView)findViewById(R.id.pic_btn);
		commentBtn = (TextView)findViewById(R.id.comment_btn);
		layout = (LinearLayout)findViewById(R.id.add_car_layout);
		productName = (TextView)findViewById(R.id.txt_product_name);
		productPrice = (TextView)findViewById(R.id.txt_product_price);
		marketPrice = (TextView)findViewById(R.id.txt_market_price);
		imgBar = (ImageView)findViewById(R.id.img_bar);
		addBtn = (ImageView)findViewById(R.id.count_add_btn);
		reduceBtn = (ImageView)findViewById(R.id.count_reduce_btn);
		imgBtn = (RelativeLayout)findViewById(R.id.layout_car_btn);
		countEdit = (EditText)findViewById(R.id.count_edt);
		nodata_details = (TextView)findViewById(R.id.txt_nodata_details);
		nodata_comments = (TextView)findViewById(R.id.txt_nodata_coment);
		pullRefresh = (PullToRefreshScrollView)findViewById(R.id.pull_to_refresh);
		// Only pulling up from the bottom triggers a refresh, which onRefresh uses to load the
		// next comment page.
		pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		txtKefu = (TextView)findViewById(R.id.txt_kefu);
		imgKefu = (ImageView)findViewById(R.id.img_kefu);
		// One dialog is created per activity and stays up until productHandler dismisses it.
		if(progressDialog == null){
			progressDialog = new CommonProgressDialog(main);
		}
		if(progressDialog != null){
			progressDialog.show();
		}
		// The product request is sent before the views are wired up. Its result arrives later
		// through productHandler.
		HouseApi.findById(productId, productHandler);
		txtKefu.setOnClickListener(this);
		imgKefu.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		reduceBtn.setOnClickListener(this);
		picBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		layout.setOnClickListener(this);
		imgBtn.setOnClickListener(this);
		clearTabStyle();
		// This must run before any getPx call, because getPx multiplies by density, which stays 0
		// until this sets it. The bar size on the next line depends on this order; at density 2
		// the bar is 200 by 4 px.
		screenDefault();
		imgBar.setLayoutParams(new LinearLayout.LayoutParams(getPx(100), getPx(2)));
		// Since currentTab is still 0, this animates from and to the same offset, which places the
		// bar under the pictures tab.
		barChange(0);
		picBtn.setTextColor(getResources().getColor(R.color.text_grep_select));
		commentLayout.setVisibility(View.GONE);
		updateCartAmount();
		setBackAction();
		pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A new page is fetched only while the comments tab is visible, more than one page
				// exists, and nextPage has not passed maxPage. For example, with maxPage 3 the
				// first pull loads page 2; once page 3 is in, nextPage is 4 and pulls just end.
				if(commentLayout.getVisibility() == View.VISIBLE && maxPage >= nextPage && maxPage > 1 ){
					progressDialog.show();
					HouseApi.getByItemId(productId, 10, nextPage, commentHandler);
				}else{
					pullRefresh.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * The count is requested only when a login token exists. Without one, the badge keeps whatever
	 * it shows.
	 */
	public void updateCartAmount(){
		String token = ClientStateManager.getLoginToken(main);
		if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(token)) {
			HouseApi.getTotalItems(token, cartNumHandler);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Without a token, login is started with request code 0, and onActivityResult answers that
		// code by refreshing the badge. With a token, the cart view opens unless the screen came
		// from the cart, and the screen closes with result 1.
		case R.id.layout_car_btn:
			String token = ClientStateManager.getLoginToken(main);
			if (org.kymjs.kjframe.utils.StringUtils.isEmpty(token)) {
				PublicUtil.showLoginForResult(main, 0);
			}else {
				if (!isFromCart) {
					PublicUtil.showCartView(main);
				}
				setResult(1);
				finish();
			}
			break;
		case R.id.count_reduce_btn:
			// The stepper keeps the quantity at 1 or more. Above 2 it drops by one; at 2 it drops
			// to 1 and greys out the minus icon; at 1 nothing changes.
			int count = Integer.parseInt(countEdit.getText().toString());
			if(count > 2){
				countEdit.setText(Integer.toString(count - 1));
				reduceBtn.setImageResource(R.drawable.reduce_normal);
			}else if(count == 2){
				countEdit.setText(Integer.toString(count - 1));
				reduceBtn.setImageResource(R.drawable.reduce_disable);
			}
			// After any press of minus there is room below 99, so the plus icon goes back to
			// normal.
			addBtn.setImageResource(R.drawable.add_normal);
			break;
		case R.id.count_add_btn:
			int count2 = Integer.parseInt(countEdit.getText().toString());
			// Below 98 the quantity goes up by one. At 98 it becomes 99 and the plus icon greys
			// out. At 99 or more the value stays and a toast names 99 as the limit.
			if(count2 < 98){
				countEdit.setText(Integer.toString(count2 + 1));
				addBtn.setImageResource(R.drawable.add_normal);
			}else if(count2 == 98){
				countEdit.setText(Integer.toString(count2 + 1));
				addBtn.setImageResource(R.drawable.add_disable);
			} else {
				String msg = String.format(getString(R.string.cart_max_stock), Integer.valueOf(99));
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			reduceBtn.setImageResource(R.drawable.reduce_normal);
			break;
		case R.id.pic_btn:
			barChange(0);
			clearTabStyle();
			picBtn.setTextColor(getResources().getColor(R.color.text_grep_select));
			detailLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			break;
		case R.id.comment_btn:
			barChange(1);
			clearTabStyle();
			commentBtn.setTextColor(getResources().getColor(R.color.text_grep_select));
			detailLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			// Comments are fetched only on the first opening. If that fetch fails, nextPage stays
			// 1 and the next tap retries; after any success refreshComment raises nextPage, so
			// later taps only switch the view.
			if(maxPage == 1 && nextPage == 1){
				progressDialog.show();
				HouseApi.getByItemId(productId, 10, nextPage, commentHandler);
			}
			break;
		case R.id.img_kefu:
			PublicUtil.showMessageService(main);
			break;
			
		case R.id.txt_kefu:
			PublicUtil.showMessageService(main);
			break;
		
		case R.id.add_car_layout:
			addCart();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one indicator dot per image in the group and one ImageView per URL, loaded at 500 by
	 * 500. With a null or empty list it returns early, so tips and mImageViews stay null.
	 */
	private void initTopImages(List<ImageUrl> topPics) {
		if(topPics == null || topPics.size() == 0)
			return;
		tips = new ImageView[topPics.size()];
		for(int i = 0; i < tips.length; i++){
			ImageView img = new ImageView(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] =img;
			if(i == 0){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = getPx(3);
			lp.rightMargin = getPx(3);
			// The lp passed here, wrap-content with 3 dp side margins, replaces the 10 by 10
			// params set above.
			group.addView(img, lp);
		}
		
		mImageViews = new ImageView[topPics.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            KJFUtil.getUtil().getKJB().display(imageView, topPics.get(i).getPicUrl(), 500, 500);
            mImageViews[i] = imageView;
        }
		
        viewPager.setAdapter(new ImagePagerAdapter());// 设置填充ViewPager页面的适配器
        // 设置一个监听器，当ViewPager中的页面改变时调用
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // A single image would repeat endlessly in the pager's virtual pages, so swiping is turned
        // off.
        if(mImageViews.length == 1){
        	viewPager.setCanScroll(false);
        }
	}

	/**
	 * Shows the long detail pictures as a list, or the no-data label when there are none.
	 */
	private void initDetail(List<ImageUrl> pics) {
		if(pics != null && pics.size() > 0){
			PicListAdapter picListAdapter = new PicListAdapter(this, pics);
			picList.setAdapter(picListAdapter);
		}else {
			nodata_details.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * nextPage rises on every successful response, even an empty one. Each new page is appended to
	 * commentInfos, and the adapter is rebuilt over the whole accumulated list.
	 */
	private void refreshComment(List<Comment> pageComments) {
		 nextPage++;
		 if(pageComments != null && pageComments.size() > 0){
			 commentInfos.addAll(pageComments);
			 CommentListAdapter listAdapter = new CommentListAdapter(this, commentInfos);
			 commentList.setAdapter(listAdapter);
		 }
		 if(commentInfos != null && commentInfos.size() > 0){
			nodata_comments.setVisibility(View.GONE);
		}else{
			nodata_comments.setVisibility(View.VISIBLE);
		}
		 pullRefresh.onRefreshComplete();
	}
	
	/**
	 * The badge shows the count for 1 to 99 and "99+" above that, so 120 shows "99+". A total of 0
	 * or less hides the badge.
	 */
	private void cartAmountSuccess(ResultTotalNum totalResult) {
		if(totalResult.getTotal() > 0){
			if(totalResult.getTotal() > 99){
				txtCartAmount.setText("99+");
			}else{
				txtCartAmount.setText(String.valueOf(totalResult.getTotal()));
			}
			txtCartAmount.setVisibility(View.VISIBLE);
		}else{
			txtCartAmount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps the product and fills the header. A shipping flag of 0 shows the postage label.
	 */
	private void getProductSuccess(Product pro) {
		product = pro;
		if(pro.getIsShiiping() == 0){
			txtYoufei.setVisibility(View.VISIBLE);
		}
		productName.setText(product.getItemName().trim());
		String price = "￥" + StringUtil.formatPrice(product.getMemberPrice());
        SpannableString styledText = new SpannableString(price);
        // The price is styled in two spans split at the first '.'. For "￥12.50", indexOf('.') is
        // 3, so "￥12" gets the before-point style, "50" (indices 4 to 6) gets the after-point
        // style, and the dot keeps the view's default style.
        styledText.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.price_detail_before_point), 0, price.indexOf('.'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.price_detail_after_point), price.indexOf('.') + 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        productPrice.setText(styledText, TextView.BufferType.SPANNABLE);
        marketPrice.setText("￥" + PublicUtil.getPriceFrom(product.getMarketPrice()));
        // The market price is drawn struck through.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		initDetail(product.getArtImgUrls());
		initTopImages(product.getIntroImgUrlsInfo());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Pager positions are virtual and unbounded, so the modulo maps them to a real image. For
		// example, with 3 images, position 7 lights dot 1.
		setImageBackground(position % mImageViews.length);
	}

	private void setImageBackground(int selectedIndex) {
		// Exactly one dot, the selected one, gets the focused drawable; all others are reset.
		for(int i = 0; i < tips.length; i++){
			if(i == selectedIndex){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	private void setBackAction(){
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void clearTabStyle() {
		picBtn.setTextColor(getResources().getColor(R.color.text_dark_grep));
		commentBtn.setTextColor(getResources().getColor(R.color.text_dark_grep));
	}

	/**
	 * A count of Integer.MAX_VALUE makes the carousel loop, and every virtual position reuses the
	 * same ImageView at position % length.
	 */
	public class ImagePagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Views are detached only when there are more than three images. With three or fewer
			// they stay attached, so the addView in instantiateItem throws for an attached view
			// and the catch ignores it.
			if(mImageViews.length > 3)
				((ViewPager)container).removeView(mImageViews[position % mImageViews.length]);  
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager)container).addView(mImageViews[position % mImageViews.length], 0);
			} catch (Exception e) {
			}
            return mImageViews[position % mImageViews.length]; 
		}
	}

	/**
	 * Without a token, login starts with request code 4, and onActivityResult retries this method
	 * if a token exists afterwards. The cart request carries a single item for this product.
	 */
	public void addCart(){
		String token = ClientStateManager.getLoginToken(main);
		if (org.kymjs.kjframe.utils.StringUtils.isEmpty(token)) {
			PublicUtil.showLoginForResult(main, 4);
		}else{
			List<BuyItem> items = new ArrayList<BuyItem>();
			BuyItem item = new BuyItem();
			item.setItemId(productId);
			// The quantity is read from the stepper field. An empty field counts as 1, and a typed
			// quantity is held within the buttons' 1..99.
			String countText = countEdit.getText().toString();
			item.setNum(countText.isEmpty() ? 1 : Math.min(99, Math.max(1, Integer.valueOf(countText))));
			items.add(item);
			if(progressDialog != null){
				progressDialog.show();
			}
			HouseApi.addCart(token, items, cartHandler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked; the result code is ignored. Whether login succeeded is
		// judged by whether a token is now stored.
		switch (requestCode) {
		case 0:
			updateCartAmount();
			break;
		case 4:
			String token = ClientStateManager.getLoginToken(main);
			if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(token)) {
				addCart();
			}
			break;

		default:
			break;
		}
	}
	
	private void barChange(int index) {
		// The bar is centred in the half of the screen each tab takes. For example, with width
		// 1080 and density 3, getPx(100) is 300, so the left offset is (540 - 300) / 2 = 120 for
		// tab 0 and 120 + 540 = 660 for tab 1.
		int mCurrentLeft = (width / 2 - getPx(100)) / 2
				+ currentTab * width / 2;
		int mToLeft = (width / 2 - getPx(100)) / 2
				+ width * index / 2;
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				mCurrentLeft, mToLeft, 0F, 0F);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(true);
		// Fill-after keeps the bar at its end offset once the 300 ms move is over. The next move
		// starts from the offset of currentTab.
		animationSet.setFillAfter(true);
		animationSet.setDuration(300);
		imgBar.startAnimation(animationSet);
		currentTab = index;
	}

	private void screenDefault() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		// Density comes from the display metrics, while width comes from the app context and is
		// what barChange splits in half.
		width = AppContext.getInstance().getDisplayWidth();
	}
	
	public int getPx(int dip){
		// The cast truncates, so 3 dip at density 1.5 gives 4 px, not 5.
		return (int)(dip * density);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause, under the same tag.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		// The dialog is dismissed whenever the screen leaves the foreground, so a pending request
		// does not leave it showing.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
}
