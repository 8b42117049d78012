/*
 * Static helpers shared by the app's screens. They build and start Intents for login, the main
 * tabs, order and coupon details and the in-app web page. They show error, login and service
 * dialogs and toasts, and format prices held as integer hundredths. They also turn an order's
 * items and gifts into one display list. Login state is cleared through ClientStateManager and
 * AccountFragment.user, and the web-view cache is refreshed against a value stored in
 * ClientStateManager.
 */
package cn.com.daltator.bluehouse.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.webkit.WebView;

import cn.com.daltator.bluehouse.AccountFragment;
import cn.com.daltator.bluehouse.AppContext;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.WebViewActivity;
import cn.com.daltator.bluehouse.account.CouponDetailActivity;
import cn.com.daltator.bluehouse.account.LoginActivity;
import cn.com.daltator.bluehouse.account.OrderDetailsActivity;
import cn.com.daltator.bluehouse.api.ApiClientHelper;
import cn.com.daltator.bluehouse.api.model.ActivityCoupon;
import cn.com.daltator.bluehouse.api.model.OrderInfo;
import cn.com.daltator.bluehouse.api.model.OrderItem;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.UserCoupon;
import cn.com.daltator.bluehouse.api.model.cart.GiftItem;
import cn.com.daltator.bluehouse.api.model.cart.GoodAndGifInfo;
import cn.com.daltator.lib.callback.JsConnectCallBack;
import cn.com.daltator.lib.utils.JsConnectManager;
import cn.com.daltator.lib.utils.LibPublicUtil;
import cn.com.daltator.lib.view.CommonAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PublicUtil extends LibPublicUtil {
    /**
     * Creates the Constants.PATH_TEMP directory if it is missing and appends fileName after a
     * separator; only the directory is made, never the file itself.
     */
    public static String getTempPath(String fileName){
        String url = Constants.PATH_TEMP;
        File file = new File(url);
        if(!file.exists()){
            file.mkdirs();
        }
        url += File.separator + fileName;
        return url;
    }
    /**
     * Uses a generated name with a ".png" suffix from the inherited getPhotoName, so each call can
     * yield a new temp path.
     */
    public static String getTempPath() {
        return getTempPath(getPhotoName(".png"));
    }
    /**
     * Same pattern as getTempPath but under Constants.PATH_PHOTO with a ".jpg" suffix; the
     * directory is created on demand.
     */
    public static String getPhotoPath() {
        String pathUrl = Constants.PATH_PHOTO;

        File file = new File(pathUrl);
        if(!file.exists()){
            file.mkdirs();
        }
        pathUrl += File.separator + getPhotoName(".jpg");

        return pathUrl;
    }
    /**
     * Sends one "onClick" analytics event whose attribute value is the device model; any exception
     * from the analytics call is only printed, so callers never see a failure.
     */
    public static void getClickCount(Context ctx, String Type) {
        try {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("QRCODE", Build.MODEL);
            MobclickAgent.onEventValue(ctx, "onClick", attributes, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logging out means blanking the stored token and mobile and dropping the cached user object,
     * so later reads of AccountFragment.user must handle null.
     */
    public static void clearUserData() {
        ClientStateManager.setLoginToken(AppContext.getInstance(), "");
        ClientStateManager.setUserMobile(AppContext.getInstance(), "");
        AccountFragment.user = null;
    }

    /**
     * Non-cancelable dialog whose only button opens LoginActivity and finishes the current
     * activity, so the user cannot return to the screen that hit the error.
     */
    public static void showMessageTokenExpire(final Activity context) {
        CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(context);
        dialog.setCancelable(false).setMessage(Constants.ERROR_MAP.get(2301)).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                context.finish();
            }
        }).show();
    }

    /**
     * 跳转到登录
     * @param context 当前环境
     * @param tab 要跳转到的主页面
     * @param showToast 是否显示先登录的提示
     */
    public static void showLoginToTab(Context context, int tab, boolean showToast) {
        // The "to_market" flag is true and "tab" carries the target page for LoginActivity to read
        // after login; a failure to start is only logged, and then no toast is shown.
        try {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("to_market",true);
            intent.putExtra("tab",tab);
            context.startActivity(intent);
            if(showToast)
                showToast(context, context.getString(R.string.login_first_content));
        } catch (Exception e)
        {
            LogUtils.e("showLoginByAct", "please sure context is activity");
        }
    }

    /**
     * 登录后跳转到商城，并且显示提示
     */
    public static void showLoginToMarket(Context context){
        // Tab 2 is the same tab that showMainView falls back to and that showMarketView opens.
        PublicUtil.showLoginToTab(context,2,true);
    }

    /**
     * Unlike showLoginToTab this sets "to_market" false and waits for a result; with a non-null
     * fragment the result goes to that fragment's onActivityResult, otherwise to the activity's.
     */
    public static void showLoginForResult(Activity aty, Fragment fragment, int requestCode, boolean showToast) {
        try {
            Intent intent = new Intent();
            intent.setClass(aty, LoginActivity.class);
            intent.putExtra("to_market",false);
            if(fragment != null){
                fragment.startActivityForResult(intent, requestCode);
            }else{
                aty.startActivityForResult(intent, requestCode);
            }
            if(showToast){
                showToast(aty, aty.getString(R.string.login_first_content));
            }
        } catch (Exception e)
        {
            LogUtils.e("showLoginByAct", "please sure context is activity");
        }
    }

    /**
     * The overloads below only fill in defaults: no fragment and/or showToast true.
     */
    public static void showLoginForResult(Activity aty, Fragment fragment, int requestCode){
        showLoginForResult(aty,fragment,requestCode,true);
    }

    public static void showLoginForResult(Activity aty, int requestCode, boolean showToast){
        showLoginForResult(aty, null, requestCode,showToast);
    }
    public static void showLoginForResult(Activity aty, int requestCode){
        showLoginForResult(aty, null, requestCode,true);
    }
    /**
     * Any tab outside 0..4 becomes 2, e.g. -1 or 7 both open tab 2; the chosen index travels in
     * the "derect_to_tab" extra.
     */
    public static void showMainView(Context context,int tab){
        // tabs outside 0..4 fall back to the market tab
        if(tab<0 || tab> 4){
            tab=2;
        }
        Intent i = new Intent(context, MainTabActivity.class);
        i.putExtra("derect_to_tab", tab);
        context.startActivity(i);
    }
    public static void showMarketView(Context context) {
        showMainView(context,2);
    }
    public static void showCartView(Context context) {
        showMainView(context,3);
    }

    /**
     * Passes a null OrderInfo, so the detail screen gets only the order code.
     */
    public static void showOrderDetailView(Context context, String orderCode) {
        showOrderDetailView(context, orderCode, null);
    }

    public static void showOrderDetailView(Context context, String orderCode, OrderInfo item) {
        Intent intent = new Intent();
        intent.setClass(context, OrderDetailsActivity.class);
        intent.putExtra("orderCode",orderCode);
        intent.putExtra("item", item);
        // Request code 2 is used when context is an Activity; any other context makes the cast
        // throw, and the intent is then started without waiting for a result.
        try {
            ((Activity) context).startActivityForResult(intent, 2);
        } catch (Exception e) {
            context.startActivity(intent);
        }
    }

    /**
     * Extra "type" 0 marks a UserCoupon and 1 an ActivityCoupon, so CouponDetailActivity can tell
     * which model "item" holds.
     */
    public static void showCouponDetailView(Context context, UserCoupon item) {
        Intent intent = new Intent();
        intent.setClass(context, CouponDetailActivity.class);
        intent.putExtra("type",0);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    public static void showCouponDetailView(Context context, ActivityCoupon item) {
        Intent intent = new Intent();
        intent.setClass(context, CouponDetailActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }


    /**
     * Message size 14 and a text built from two string resources; the positive button opens WeChat
     * and the negative one dials the same number that the message shows.
     */
    public static void showMessageService(final Activity aty) {
        CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(aty);
        dialog.setTitle(aty.getString(R.string.service_dialog_title));
        dialog.setMessageSize(14);
        dialog.setMessage(String.format(aty.getString(R.string.service_call), "400-000-0000")+"\n"+aty.getString(R.string.service_weixin));
        dialog.setPositiveButton(aty.getString(R.string.service_weixin_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showWeixinApp(aty);
            }
        });
        dialog.setNegativeButton(aty.getString(R.string.service_call_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPhone(aty, "400-000-0000");
            }
        });
        dialog.show();
    }

    public static void showWeixinApp(Context context) {
        // Supplies a fixed message for the inherited overload to show when WeChat is not
        // available.
        showWeixinApp(context, "没有找到微信，请安装后再试！");
    }

    /**
     * A null or empty message falls back to the server-overtime toast, so callers can pass a
     * missing error text directly.
     */
    public static void showErrorMsg(Context context, String msg){
        if(StringUtils.isEmpty(msg)){
            showToastServerOvertime(context);
        }else{
            PublicUtil.showToast(context, msg);
        }
    }
    /**
     * The no-context overloads below use the application instance as the context, so they work
     * without an Activity at hand.
     */
    public static void showToast(String msg){
        showToast(AppContext.getInstance(), msg);
    }
    public static void showToastServerBusy(){
        showToastServerBusy(AppContext.getInstance());
    }
    public static void showToastServerOvertime(){
        showToastServerOvertime(AppContext.getInstance());
    }
    public static void showToastNoInternet(){
        showToastNoInternet(AppContext.getInstance());
    }

    /**
     * Code 2301 gets the login dialog. For other codes a message mapped in Constants.ERROR_MAP is
     * preferred, and the server's own responseMsg is shown only when no mapping exists.
     */
    public static void showErrorMsg(Activity context, ResultBase resultBase){
        if(2301 == resultBase.getResponseCode()){
            showMessageTokenExpire(context);
        }else{
            String msg = Constants.ERROR_MAP.get(resultBase.getResponseCode());
            if(StringUtils.isEmpty(msg)){
                PublicUtil.showToast(context, resultBase.getResponseMsg());
            }else{
                PublicUtil.showToast(context, msg);
            }
        }
    }

    /**
     * Prices are integer hundredths: 1999 becomes 19.99 before the inherited double formatter
     * runs.
     */
    public static String getPriceFrom(int price) {
        return getPriceFrom(Double.valueOf(price)/100.0);
    }

    public static SpannableString getPriceFrom(int price, int size) {
        String priceStr = getPriceFrom(Double.valueOf(price)/100.0);
        SpannableString span = new SpannableString(priceStr);
        // The size applies from just after the first '.' to the end, i.e. the fractional part. If
        // the formatted string has no '.', indexOf gives -1, so the span starts at 0 and covers
        // the whole string.
        span.setSpan(new AbsoluteSizeSpan(size), priceStr.indexOf('.')+1, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }


    /**
     * Linear scan over the enum; a null or unmatched state returns null, so callers must check the
     * result.
     */
    public static OrderStateType getOrderStateType(String state) {
        for(OrderStateType o : OrderStateType.values()){
            if(o.getValue().equals(state)){
                return o;
            }
        }
        return null;
    }

    // 刷新webview缓存
    public static void reFreshWebView(Context context) {
        // When the derived value is 0 or below, the cache is cleared on every call. Otherwise it
        // is cleared and the value stored only when it differs from the stored one, so repeated
        // calls with the same value clear at most once.
        long newDate = DateUtil.getTimetoLong(System.currentTimeMillis());
        if (newDate <= 0) {
            CacheUtil.cleanWebViewCache(context);
            LogUtils.d("reFreshWebView", "result = " + newDate);
        } else {
            long oldDate = ClientStateManager.getRefreshDate(context);
            if (newDate != oldDate) {
                CacheUtil.cleanWebViewCache(context);
                ClientStateManager.setRefreshDate(context, newDate);
            }
            LogUtils.d("reFreshWebView", "result = " + oldDate + " === " + newDate);
        }
    }

    /**
     * Copies eight fields from the activity coupon; every other UserCoupon field keeps whatever
     * the new instance starts with, which lets showCouponDetailView-type screens reuse the
     * user-coupon model.
     */
    public static UserCoupon changeToUserCoupon(ActivityCoupon info) {
        UserCoupon item = new UserCoupon();
        item.setStartDate(info.getStartDate());
        item.setEndDate(info.getEndDate());
        item.setDenomination(info.getDenomination());
        item.setNum(info.getNum());
        item.setDirection(info.getDirection());
        item.setGiftName(info.getGiftName());
        item.setCouponName(info.getCouponName());
        item.setType(info.getType());
        return item;

    }

    /**
     * Delegates to JsConnectManager with a fixed scheme string as the first argument; the boolean
     * result is whatever that manager returns.
     */
    public static boolean jsConnect(WebView view, String url, JsConnectCallBack callBack) {
        return JsConnectManager.jsConnect("bm://moonMall", view, url, callBack);
    }

    /**
     * Each flag goes into its own extra ("actionbar", "progress", "back", "isBackFinish") for
     * WebViewActivity to read.
     */
    public static void openWebView(Context context, String url, String title, boolean isActionBar
            , boolean isHorizontalProgress, boolean isBackByJs, boolean isBackFinish) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("actionbar", isActionBar);
        intent.putExtra("progress", isHorizontalProgress);
        intent.putExtra("back",isBackByJs);
        intent.putExtra("isBackFinish",isBackFinish);
        context.startActivity(intent);
    }

    public static void openWebView(Context context, String url, String title) {
        // Defaults: action bar and horizontal progress on, JS-driven back and back-finishes both
        // off.
        openWebView(context, url, title, true, true, false, false);
    }

    /**
     * 链接（扫描到的网址等）在应用内的网页界面打开
     */
    public static void openUrl(Context context, String url) {
        // An empty title is passed.
        openWebView(context, url, "");
    }

    /**
     * Builds a two-key JSON object holding the package versionName and ApiClientHelper.CLIENT.
     */
    public static String getAppInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", AppContext.getInstance().getPackageInfo().versionName);
        params.put("client", ApiClientHelper.CLIENT);
        return JSONObject.toJSONString(params);
    }

    /**
     * @Title: getGoodAndGifInfo
     * @Description: 处理所有商品数据，把商品和赠品数据合并成一个列表
     */
    public static List<GoodAndGifInfo> getGoodAndGifInfo(OrderInfo result) {
        // Bought items come first, then gifts. A null or empty items or gifts list just leaves
        // that section out, but item pictures and gift pictures are dereferenced without null
        // checks.
        List<OrderItem> orderItems = result.getItems();
        List<GiftItem> gifItems = result
                .getGifts();
        List<GoodAndGifInfo> items = new ArrayList<GoodAndGifInfo>();
        if (orderItems != null && orderItems.size() > 0) {
            for (OrderItem orderItem : orderItems
                    ) {
                GoodAndGifInfo info = new GoodAndGifInfo();
                info.setInfo(orderItem);
                info.setContent(orderItem.getItemName());
                info.setImgUrl(orderItem.getItemPic().getPicUrl());
                info.setNum(orderItem.getNum());
                info.setMarketPrice(orderItem.getMarketPrice());
                info.setMemberPrice(orderItem.getMemberPrice());
                // buyItem true marks an entry as a bought item; gift entries leave it unset and
                // carry sourceType instead.
                info.setBuyItem(true);
                items.add(info);
            }
        }
        if (gifItems != null && gifItems.size() > 0) {
            for (int i = 0; i < gifItems.size(); i++) {
                GoodAndGifInfo info = new GoodAndGifInfo();
                GiftItem gifItem = gifItems.get(i);
                // Only the gift at index 0 gets setLast(true), e.g. with three gifts the first
                // gift entry is flagged and the other two are not.
                if (i == 0) {
                    info.setLast(true);
                }
                info.setInfo(gifItem);
                info.setContent(gifItem.getGiftName());
                info.setImgUrl(gifItem.getGiftPic().getPicUrl());
                info.setNum(Integer.valueOf(gifItem.getGiftNum()));
                info.setSourceType(gifItem.getSourceType());
                items.add(info);
            }
        } else {
            return items;
        }
        return items;
    }

    /**
     * @Title: getGoodInfo
     * @Description: 只拿主商品数据
     */
    public static List<GoodAndGifInfo> getGoodInfo(OrderInfo result) {
        // Same mapping as the item half of getGoodAndGifInfo, with gifts ignored; a null or empty
        // item list yields an empty list.
        List<OrderItem> orderItems = result.getItems();
        List<GoodAndGifInfo> items = new ArrayList<GoodAndGifInfo>();
        if (orderItems != null && orderItems.size() > 0) {
            for (OrderItem orderItem : orderItems
                    ) {
                GoodAndGifInfo info = new GoodAndGifInfo();
                info.setInfo(orderItem);
                info.setContent(orderItem.getItemName());
                info.setImgUrl(orderItem.getItemPic().getPicUrl());
                info.setNum(orderItem.getNum());
                info.setMarketPrice(orderItem.getMarketPrice());
                info.setMemberPrice(orderItem.getMemberPrice());
                info.setBuyItem(true);
                items.add(info);
            }
        } else {
            return items;
        }
        return items;
    }

}
