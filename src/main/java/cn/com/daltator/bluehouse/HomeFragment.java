/*
 * Shows the home page inside a WebView built from ApiHttpClient.API_URL. An offline overlay
 * appears when there is no network or a page load fails, and a button retries the same URL. Page
 * navigations go to PublicUtil.jsConnect with a callback that opens new web views, finishes the
 * host activity or returns app info. Back navigation through page history is offered by onKeyDown
 * for the host activity to call, and Umeng page timing brackets each resume and pause.
 */
package cn.com.daltator.bluehouse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.com.daltator.bluehouse.api.ApiHttpClient;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.callback.JsConnectCallBack;

import com.umeng.analytics.MobclickAgent;

/**
 *  首页
 *
 */
public class HomeFragment extends Fragment {
	private WebView moonHomeWebView;
	private View v;
	private Button btnRefresh;
	private View viewNoWifi;
	private String TAG = "HomeFragment";
	private String homeUrl = String.format(ApiHttpClient.API_URL,"App/zjyf.html");//首页

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.main_tab_home, container, false);
		moonHomeWebView = (WebView)v.findViewById(R.id.moon_home_webview);
		btnRefresh = (Button)v.findViewById(R.id.btn_empty_order);
		viewNoWifi = v.findViewById(R.id.layout_no_wifi);
		moonHomeWebView.getSettings().setAllowFileAccess(true);
		moonHomeWebView.getSettings().setSupportZoom(false);
		moonHomeWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		moonHomeWebView.getSettings().setJavaScriptEnabled(true);
		moonHomeWebView.setWebChromeClient(new WebChromeClient());
		moonHomeWebView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	return PublicUtil.jsConnect(view, url, callBack);
	        }

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// This only shows the overlay; only load() hides it again, once the network check
				// passes, for example after the refresh button.
				viewNoWifi.setVisibility(View.VISIBLE);
			}
	    });
		load(homeUrl);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				load(homeUrl);
			}
		});
		return v;
	}
	/**
	 * 加载网页
	 * @param url
	 */
	private void load(String url){
		if (!PublicUtil.hasInternet(getActivity())) {
			viewNoWifi.setVisibility(View.VISIBLE);
		}else{
			if (viewNoWifi.getVisibility() == View.VISIBLE) {
				viewNoWifi.setVisibility(View.GONE);
			}
			moonHomeWebView.loadUrl(url);
		}
	}
	
	/**
	 * Created as an instance field, so it exists before onCreateView installs the WebViewClient
	 * that uses it.
	 */
	JsConnectCallBack callBack=  new JsConnectCallBack() {
		
		@Override
		public void webView(WebView webview, String url, String title, String fResult) {
			PublicUtil.openWebView(getActivity(), url, title, true, false, false,false);
		}
		
		@Override
		public void closeWebView(WebView webview, String params) {
			// Finishes the whole host activity, not just this fragment.
			HomeFragment.this.getActivity().finish();
		}
		
		@Override
		public String getAppInfo() {
			return PublicUtil.getAppInfo();
		}
	};
	
	/**
	 * Not a Fragment override, so the host must forward key events. keyCode is not checked, so any
	 * forwarded key steps back while history exists; false lets the host handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (moonHomeWebView.canGoBack()) {
			moonHomeWebView.goBack();
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
