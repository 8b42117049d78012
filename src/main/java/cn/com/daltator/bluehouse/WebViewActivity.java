/*
 * Shows a page in an embedded WebView set up from Intent extras, with an optional title bar and
 * horizontal progress bar. Every navigation the page starts first goes to PublicUtil.jsConnect
 * with the callBack field, which can open another web screen, close this one or supply app info;
 * URLs it does not handle load normally. The title-bar arrow and the hardware back key share the
 * same back() logic. Page analytics start on resume and end on pause.
 */
package cn.com.daltator.bluehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.callback.JsConnectCallBack;

import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

/**
 * 应用内网页界面。extras：url、title、actionbar（显示标题栏）、progress（显示横向进度条）、
 * back（返回键先退网页历史）、isBackFinish（返回键直接关闭）。只带url启动时显示标题栏和进度条。
 */
public class WebViewActivity extends Activity {

	private String TAG = "WebViewActivity";
	private WebViewActivity main;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView txtTitle;
	private String title;
	private boolean isHorizontalProgress;
	private boolean isBackByJs;
	private boolean isBackFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		main = this;
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		// The title bar and progress bar default to shown and both back flags default to off, so a
		// launch with only a url closes on back.
		boolean isActionBar = intent.getBooleanExtra("actionbar", true);
		isHorizontalProgress = intent.getBooleanExtra("progress", true);
		isBackByJs = intent.getBooleanExtra("back", false);
		isBackFinish = intent.getBooleanExtra("isBackFinish", false);

		txtTitle = (TextView) findViewById(R.id.actionbar_title);
		// 标题栏是标题文字的父布局
		if (isActionBar) {
			txtTitle.setText(title);
		} else {
			((View) txtTitle.getParent()).setVisibility(View.GONE);
		}
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.pro_web);
		progressBar.setVisibility(isHorizontalProgress ? View.VISIBLE : View.GONE);
		webView = (WebView) findViewById(R.id.common_webview);
		// JavaScript is enabled so pages can run scripts and open windows without a user gesture.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (isHorizontalProgress) {
					progressBar.setProgress(newProgress);
					// The bar hides once loading reaches 100 and shows again when a new load
					// reports less; for example, 40 shows it and 100 hides it.
					progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// 没有传入标题时显示网页自己的标题
				if (StringUtils.isEmpty(title)) {
					txtTitle.setText(pageTitle);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// true：地址是网页调用App的指令，已处理，不再加载
				return PublicUtil.jsConnect(view, url, callBack);
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * This is a field initializer, so callBack already exists when onCreate hands it to the
	 * WebViewClient; the callbackName arguments are not used here.
	 */
	JsConnectCallBack callBack = new JsConnectCallBack() {

		@Override
		public void webView(WebView view, String url, String title, String callbackName) {
			// Passes the requested url and title to PublicUtil.openWebView instead of loading them
			// in this view.
			PublicUtil.openWebView(main, url, title);
		}

		@Override
		public void closeWebView(WebView view, String callbackName) {
			main.finish();
		}

		@Override
		public String getAppInfo() {
			return PublicUtil.getAppInfo();
		}
	};

	/**
	 * isBackFinish时直接关闭；back时先退回网页历史，没有历史再关闭；否则直接关闭
	 */
	private void back() {
		// isBackFinish takes priority: when it is true, back finishes even if history exists. With
		// only back set and one earlier page, the first press goes back and the second finishes.
		if (!isBackFinish && isBackByJs && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key counts, so holding back does not step through history
		// again and again; returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same TAG is started here and ended in onPause, so the two calls stay paired for each
		// visible period.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
