package cn.com.daltator.lib.callback;

import android.webkit.WebView;

/**
 * 网页通过 JsConnectManager 调用 App 时的回调
 */
public interface JsConnectCallBack {
	/**
	 * 网页要求用新的网页界面打开 url
	 * @param callbackName 网页传来的回调函数名，可能为 null
	 */
	public void webView(WebView view, String url, String title, String callbackName);

	/**
	 * 网页要求关闭当前网页界面
	 */
	public void closeWebView(WebView view, String callbackName);

	/**
	 * 返回给网页的 App 信息
	 */
	public String getAppInfo();
}
