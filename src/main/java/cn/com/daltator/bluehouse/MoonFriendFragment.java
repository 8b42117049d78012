/*
 * Hosts a WebView that shows the friends page, whose address comes from formatting the API base
 * URL with a page path. Every URL the page navigates to goes through PublicUtil.jsConnect with
 * callBack, which can open another web screen, finish the host activity or return app info. The
 * page can also call WebAppInterface as the JavaScript object app. Each load checks connectivity
 * first and shows a no-network panel whose button retries.
 */
package cn.com.daltator.bluehouse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.daltator.bluehouse.api.ApiHttpClient;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.WebAppInterface;
import cn.com.daltator.lib.callback.JsConnectCallBack;

import com.umeng.analytics.MobclickAgent;

/**
 * tab的好友页面
 */
public class MoonFriendFragment extends Fragment {

    private String TAG = "MoonFriendFragment";

    // 好友页面地址
    private String friendUrl =String.format(ApiHttpClient.API_URL, "App/ylzy.html");

    private WebView moonWebView;
    private RelativeLayout layout;
    private Button btnRefresh;
    private View viewNoWifi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_tab_friend, container, false);
        layout = (RelativeLayout) v.findViewById(R.id.layout_full);
        moonWebView = (WebView) v.findViewById(R.id.friend_webview);
        btnRefresh = (Button) v.findViewById(R.id.btn_empty_order);
        viewNoWifi = v.findViewById(R.id.layout_no_wifi);

        WebSettings webSettings = moonWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript must be on for both the app bridge and the link-based calls handled in
        // shouldOverrideUrlLoading.
        webSettings.setJavaScriptEnabled(true);
        // 页面用 app.webview(url) 打开新的网页界面
        moonWebView.addJavascriptInterface(new WebAppInterface(this), "app");

        moonWebView.setWebChromeClient(new WebChromeClient(){
            
        });
        moonWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The value jsConnect returns decides whether the WebView itself goes on to load
                // the url.
                return PublicUtil.jsConnect(view,url,callBack);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors show the no-network panel, which stays until a later load call
                // passes the connectivity check.
                viewNoWifi.setVisibility(View.VISIBLE);
            }

        });

        load(friendUrl);
        
        btnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load(friendUrl);
            }
        });

        return v;
    }
    
    /**
     * Does not load at all when offline, so retrying goes through the panel's button.
     */
    private void load(String url)
    {
        if (!PublicUtil.hasInternet(getActivity())) {
            viewNoWifi.setVisibility(View.VISIBLE);
        } else {
            if(viewNoWifi.getVisibility() == View.VISIBLE)
            {
                viewNoWifi.setVisibility(View.GONE);
            }
            moonWebView.loadUrl(url);
        }
    }
    
    /**
     * Actions the page requests through the URL bridge.
     */
    JsConnectCallBack callBack = new JsConnectCallBack() {
        @Override
        public void webView(WebView view, String url, String title,String callbackName) {
            PublicUtil.openWebView(getActivity(),url,title,true,false,false,false);
        }
        @Override
        public void closeWebView(WebView view,String callbackName) {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
        @Override
        public String getAppInfo() {
            return PublicUtil.getAppInfo();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing, paired with the page end in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
