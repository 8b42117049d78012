/*
 * Shows the market tab. View creation fires three requests: the recommended product list, the
 * product categories, and whether a coupon float button is shown. One shared progress dialog
 * covers them until a response dismisses it. Recommended items render through
 * MarketProductAdapter, whose views carry each item id as a tag, so a tap opens product details or
 * adds one unit to the cart. Adding without a login token first routes through login (request code
 * 4), then retries with the saved id; category, grid and detail screens come back through
 * onActivityResult, and the coupon button slides in and out with chained translate animations.
 */
package cn.com.daltator.bluehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.BuyItem;
import cn.com.daltator.bluehouse.api.model.Recomment;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.ResultCategory;
import cn.com.daltator.bluehouse.api.model.ResultIsDisplay;
import cn.com.daltator.bluehouse.api.model.ResultRecomment;
import cn.com.daltator.bluehouse.entity.ProductInfo;
import cn.com.daltator.bluehouse.market.MarketTopRightDialog;
import cn.com.daltator.bluehouse.market.ProductDetailActivity;
import cn.com.daltator.bluehouse.market.ProductGridActivity;
import cn.com.daltator.bluehouse.market.ReceiveCouponActivity;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.widget.LinearLayoutForListView;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshBase;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshScrollView;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.protocol.HTTP;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * tab的房市页面<br/>XXXFragment.java命名规范，看到类名就知道是按钮为XXX的对应的Fragment
 */
public class MarketFragment extends Fragment implements OnClickListener {

    /**
     * Serves both as the log tag and as the page name reported to analytics in onResume and
     * onPause.
     */
    private String TAG = "MarketFragment";

    /**
     * Set in onAttach by casting the host, so attaching this fragment to any activity other than
     * MainTabActivity throws ClassCastException.
     */
    private MainTabActivity context;

    /**
     * Item id kept while the login screen is open, so that onActivityResult with request code 4
     * can retry addCart once a token exists.
     */
    private String addCartId;

    /**
     * True from showCategoryDialog until the next onActivityResult; it keeps the category tap from
     * opening a second dialog while one is already up.
     */
    private boolean openMenu = false;

    private PullToRefreshScrollView pullRefresh;
    private Button btnRefresh;
    /**
     * No-network panel, shown when the recommend request fails and hidden again on its next
     * success; btnRefresh inside it retries that request.
     */
    View viewNoWifi;

    /**
     * Shared by every request handler here, and each handler dismisses it on any response, so the
     * first of the three initial responses hides it. Nulled in onDestroy, which is why the
     * handlers check for null before touching it.
     */
    private CommonProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Density is read right after the host is known, so getPx already works when a response
        // later triggers floatInit.
        context = (MainTabActivity) activity;

        // 初始化分辨率
        screenDefault();

    }

    /**
     * True while the float button rests slid off to the left; false while it is shown or sliding
     * in. Reset to false for each new view.
     */
    private boolean isClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isClose = false;

        View v = inflater.inflate(R.layout.fragment_tab_market, container, false);

        floatBtn = (ImageView) v.findViewById(R.id.float_img);

        // 推荐商品列表
        marketListView = (LinearLayoutForListView) v.findViewById(R.id.act__mylinearlayout);
        // 分类按钮
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout_options);
        pullRefresh = (PullToRefreshScrollView) v.findViewById(R.id.pull_to_refresh);
        // Shown at once because the three requests below start immediately, and it stays up until
        // one of their handlers runs.
        progressDialog = new CommonProgressDialog(context);
        if (progressDialog != null) {
            progressDialog.show();
        }
        btnRefresh = (Button) v.findViewById(R.id.btn_empty_order);
        viewNoWifi = v.findViewById(R.id.layout_no_wifi);

        // The three requests run in parallel with no ordering between them; each handler touches
        // only its own views, apart from the shared dialog.
        HouseApi.getRecommendItem("all", marketHandler);
        HouseApi.getCategory("", categoryHandler);
        HouseApi.checkActivityCoupon(isDisplayHandler);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!openMenu) {
                    showCategoryDialog();
                }
            }
        });

        // Only the recommend list is retried; categories and the coupon check are fetched once per
        // view creation.
        btnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                HouseApi.getRecommendItem("all", marketHandler);
            }
        });

        // Pulling reloads the list; marketHandler calls onRefreshComplete on both success and
        // failure, which stops the pull indicator.
        pullRefresh.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                progressDialog.show();
                HouseApi.getRecommendItem("all", marketHandler);
            }
        });

        return v;
    }


    /**
     * Left margin in pixels at which the float button rests off screen, shared by floatInit and
     * its animation listeners; negative once floatInit has run.
     */
    int marginLeft = 0;
    
    /**
     * Sets up the coupon button's slide cycle. marginLeft = getPx(-90), so density 2.0 gives -180
     * px. translate moves the button 180 px right, from its resting margin to on screen; when it
     * ends the margin becomes 0 and returnAnim runs. returnAnim waits 2000 ms, slides 180 px back
     * left, and on its end sets leftMargin to -180 and isClose to true.
     */
    public void floatInit() {

        marginLeft = getPx(-90);
        // 0 - marginLeft is positive, so the button moves right by exactly the resting distance.
        TranslateAnimation translate = new TranslateAnimation(0, 0 - marginLeft, 0, 0);
        translate.setDuration(500);
        translate.setInterpolator(new AccelerateInterpolator());
        final TranslateAnimation returnAnim = new TranslateAnimation(0,
                marginLeft, 0, 0);
        returnAnim.setInterpolator(new DecelerateInterpolator());
        returnAnim.setDuration(500);
        // Keeps the button visible for two seconds before it slides away.
        returnAnim.setStartOffset(2000);
        returnAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation drops the translated drawing first, then the real margin is set
                // to the animation's end position, so the button stays where it visually stopped
                // instead of jumping.
                floatBtn.clearAnimation();
                LayoutParams lp = (LayoutParams) floatBtn.getLayoutParams();
                lp.leftMargin = marginLeft;
                floatBtn.setLayoutParams(lp);
                isClose = true;
            }

        });
        translate.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                floatBtn.clearAnimation();
                LayoutParams lp = (LayoutParams) floatBtn.getLayoutParams();
                lp.leftMargin = 0;
                floatBtn.setLayoutParams(lp);
                // Chaining returnAnim here makes every slide-in end with the delayed slide-out.
                floatBtn.startAnimation(returnAnim);
            }

        });

        floatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the button is resting off screen, a tap only slides it in; when it is
                // visible, a tap restarts the slide-out and opens the coupon screen.
                if (isClose) {
                    isClose = false;
                    floatBtn.startAnimation(translate);
                } else {
                    isClose = true;
                    floatBtn.clearAnimation();
                    floatBtn.startAnimation(returnAnim);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ReceiveCouponActivity.class);
                    startActivity(intent);
                }
            }

        });

        // setAnimation attaches returnAnim without an explicit start, so it runs once the view is
        // drawn and the first cycle slides the button out after the offset.
        floatBtn.setAnimation(returnAnim);

    }
    
    

    /**
     * 分类对话框
     */
    public void showCategoryDialog() {
        // Request code 2; whatever result comes back resets openMenu in onActivityResult.
        openMenu = true;
        Intent intent = new Intent();
        intent.setClass(getActivity(), MarketTopRightDialog.class);
        startActivityForResult(intent, 2);
    }

    /**
     * 加入购物车
     * 
     * @param id
     */
    public void addCart(String id) {
        // An empty token means no login: the id is saved and login opens with request code 4
        // instead of calling the API.
        String token = ClientStateManager.getLoginToken(context);
        if (StringUtils.isEmpty(token)) {
            addCartId = id;
            PublicUtil.showLoginForResult(context, this, 4);
        } else {
            // A null id sends nothing.
            if (id != null) {
                List<BuyItem> items = new ArrayList<BuyItem>();
                BuyItem item = new BuyItem();
                item.setItemId(id);
                // Each call adds exactly one unit of a single item.
                item.setNum(1);
                items.add(item);
                HouseApi.addCart(token, items, cartHandler);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handlers that answer after this skip the dialog because of their null checks.
        progressDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result, whichever screen returned, so the category tap works again.
        openMenu = false;
        // Result code 2 is the category dialog's pick; its id and name are passed on to the
        // product grid, which opens with request code 3.
        if (resultCode == 2) {
            Intent intent = new Intent();
            intent.putExtra("categoryId", data.getStringExtra("categoryId"));
            intent.putExtra("categoryName", data.getStringExtra("categoryName"));
            intent.setClass(getActivity(), ProductGridActivity.class);
            startActivityForResult(intent, 3);
        }
        // Return from login: the add is retried only if a token now exists; otherwise the saved id
        // is left unused.
        if (requestCode == 4) {
            if (StringUtils.isEmpty(ClientStateManager
                    .getLoginToken(context))) {
            } else {
                addCart(addCartId);
            }
        }
        // Every result is also forwarded to the share library, so share flows started from this
        // fragment's activity receive their callbacks.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Views that reach this handler are item rows whose tag holds the item id set in getView;
        // the detail screen opens with request code 1.
        String id = v.getTag().toString();
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("id", id);
        intent.putExtras(bundle);
        openMenu = false;
        startActivityForResult(intent, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause bracket the analytics timing under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        if (progressDialog != null) {
            // Dismissed so the dialog does not remain on screen while the fragment is paused.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 推荐商品列表适配器
     */
    class MarketProductAdapter extends BaseAdapter {

        /**
         * Image loader owned by this adapter; a new adapter, and so a new loader, is built on each
         * successful list response.
         */
        private final KJBitmap kjb = new KJBitmap();
        private List<Recomment> list = new ArrayList<Recomment>();
        LayoutInflater mInflater;
        /**
         * Display width is read once, and every row sizes its image to it.
         */
        private final int width;

        public MarketProductAdapter(Context context, List<Recomment> data) {
            mInflater = LayoutInflater.from(context);
            this.list = data;
            width = AppContext.getInstance().getDisplayWidth();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Recomment; click handling reads ids from view
            // tags instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder reuse: a recycled convertView already carries its holder in its tag, so the
            // view lookups run only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_market, null);
                holder.layout = (RelativeLayout) convertView
                        .findViewById(R.id.item_ralation_layout);
                holder.productImg = (ImageView) convertView
                        .findViewById(R.id.market_list_item_img);
                holder.imgButton = (Button) convertView
                        .findViewById(R.id.market_list_item_btn);
                holder.btnLyout = (RelativeLayout) convertView
                        .findViewById(R.id.item_button_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags and listeners are set again on every bind because a recycled row may have shown
            // another item; the tag is what the click handlers read.
            holder.layout.setTag(list.get(position).getItemId());
            holder.btnLyout.setTag(list.get(position).getItemId());
            holder.imgButton.setTag(list.get(position).getItemId());

            // A tap on the row body opens details through the fragment's onClick, while the button
            // and its surrounding layout both add to the cart.
            holder.layout.setOnClickListener(MarketFragment.this);
            holder.imgButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCart(v.getTag().toString());
                }
            });
            holder.btnLyout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCart(v.getTag().toString());
                }
            });

            // 图片宽度铺满屏幕，按750*350的宽高比计算高度
            ViewGroup.LayoutParams para = holder.productImg.getLayoutParams();
            para.width = width;
            // Multiplying before dividing keeps integer precision: width 1080 gives 1080*350/750 =
            // 504.
            para.height = width * 350 / 750;
            holder.productImg.setLayoutParams(para);

            // The computed width and height are passed on so the loader fits the image to the
            // slot.
            kjb.display(holder.productImg, list.get(position).getRePicUrlInfo()
                    .getPicUrl(), para.width, para.height);

            return convertView;
        }

        /**
         * Views of one row, kept in that row's tag.
         */
        final class ViewHolder {
            public RelativeLayout layout;
            public RelativeLayout btnLyout;
            public ImageView productImg;
            public Button imgButton;
        }

    }

    // ================================ 浮标按钮 ===============================

    private ImageView floatBtn;

    // 开始创建请求推荐列表
    AsyncHttpResponseHandler marketHandler = new TextHttpResponseHandler(
            HTTP.UTF_8) {
        // Any reply counts as reachable, so the no-network panel is hidden before parsing.
        // Response code 0 together with isSuccess installs a fresh adapter; other codes show the
        // server's message, and parse errors show a busy toast. The finally block ends the pull
        // refresh in every case.
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String responseString) {
            viewNoWifi.setVisibility(View.GONE);
            LogUtils.d(TAG, "response result = " + responseString);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                ResultRecomment result = JSON.parseObject(responseString,
                        ResultRecomment.class);
                if (result.getResponseCode() == 0 && result.isSuccess) {
                    List<Recomment> recomments = result.getItemRecommentList();
                    MarketProductAdapter adapter = new MarketProductAdapter(
                            getActivity(), recomments);
                    marketListView.setAdapter(adapter);
                    LogUtils.i(TAG, "market list success");
                } else {
                    PublicUtil.showErrorMsg(getActivity(), result);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                PublicUtil.showToastServerBusy(AppContext.getInstance());
            } finally {
                pullRefresh.onRefreshComplete();
            }
        }

        // Transport failure shows the no-network panel with its retry button and ends the pull
        // refresh.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
            LogUtils.e(TAG, throwable.getMessage());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            viewNoWifi.setVisibility(View.VISIBLE);
            pullRefresh.onRefreshComplete();
        }
    };

    /**
     * Receives a new MarketProductAdapter on each successful recommend response.
     */
    LinearLayoutForListView marketListView;

    // 创建加入购物车的方法
    AsyncHttpResponseHandler cartHandler = new TextHttpResponseHandler(
            HTTP.UTF_8) {
        // On success, broadcasts an intent with the action string shown so registered receivers
        // learn of the cart change, then confirms with a toast. It leaves the list and the
        // no-network panel untouched.
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String responseString) {
            LogUtils.d(TAG, "response result = " + responseString);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                ResultBase result = JSON.parseObject(responseString, ResultBase.class);
                if (result.getResponseCode() == 0 && result.isSuccess) {
                    Intent mIntent = new Intent("cn.com.daltator.bluehouse");
                    getActivity().sendBroadcast(mIntent);
                    PublicUtil.showToast(getActivity(), getString(R.string.add_to_cart_success));
                    LogUtils.i(TAG, "success add to car");
                } else {
                    PublicUtil.showErrorMsg(getActivity(), result);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                PublicUtil.showToastServerBusy(AppContext.getInstance());
            }
        }

        // Failures here only show a timeout toast, unlike the list request, which switches to the
        // no-network panel.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
            LogUtils.e(TAG, throwable.getMessage());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            PublicUtil.showToastServerOvertime(AppContext.getInstance());
        }
    };

    // 创建获得商品种类的方法
    AsyncHttpResponseHandler categoryHandler = new TextHttpResponseHandler(
            HTTP.UTF_8) {
        // The categories are stored in ClientStateManager rather than in this fragment, where code
        // outside it can read them.
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String responseString) {
            LogUtils.d(TAG, "categoryHandler response result = " + responseString);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                ResultCategory result = JSON.parseObject(responseString,
                        ResultCategory.class);
                if (result.getResponseCode() == 0 && result.isSuccess) {
                    ClientStateManager.setCategorys(result.getCategorys());
                    LogUtils.i(TAG, "get categor success ");
                } else {
                    PublicUtil.showErrorMsg(getActivity(), result);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                PublicUtil.showToastServerBusy(AppContext.getInstance());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
            LogUtils.e(TAG, throwable.getMessage());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            PublicUtil.showToastServerOvertime(AppContext.getInstance());
        }
    };

    /**
     * Only a successful reply with isDisplay true makes the float button visible and starts its
     * cycle; otherwise floatInit never runs and the button keeps the visibility its layout gives
     * it.
     */
    AsyncHttpResponseHandler isDisplayHandler = new TextHttpResponseHandler(
            HTTP.UTF_8) {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String responseString) {
            LogUtils.d(TAG, "isDisplay result = " + responseString);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                ResultIsDisplay result = JSON.parseObject(responseString,
                        ResultIsDisplay.class);
                if (result.getResponseCode() == 0 && result.isSuccess) {
                    if (result.isDisplay) {
                        floatBtn.setVisibility(View.VISIBLE);
                        floatInit();
                    }
                    LogUtils.i(TAG, "get isDisplay success ");
                } else {
                    PublicUtil.showErrorMsg(getActivity(), result);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                PublicUtil.showToastServerBusy(AppContext.getInstance());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
            LogUtils.e(TAG, throwable.getMessage());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            PublicUtil.showToastServerOvertime(AppContext.getInstance());
        }
    };

    // -------------- begin 初始化窗口分辨率 ----------------------//
    float density;

    /**
     * Called from onAttach; stores the display density factor, for example 2.0 on an xhdpi screen.
     */
    private void screenDefault() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
    }

    /**
     * Converts dp to px by multiplying with density and truncating toward zero: -90 at density
     * 0.75 gives -67, because -67.5 truncates to -67.
     */
    public int getPx(int dip) {
        return (int) (dip * density);
    }

    List<ProductInfo> data;
    // -------------- end 初始化窗口分辨率 ----------------------//

}
