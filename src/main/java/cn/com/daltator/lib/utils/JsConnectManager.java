package cn.com.daltator.lib.utils;

import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;

import cn.com.daltator.lib.callback.JsConnectCallBack;

/**
 * 网页与 App 的通讯：网页跳转到 "scheme/动作?参数" 形式的地址，由 WebViewClient.shouldOverrideUrlLoading
 * 交给 jsConnect 处理。参数值需经 encodeURIComponent 编码。
 * <ul>
 * <li>scheme/openWebView?url=..&amp;title=..&amp;callback=..：用新的网页界面打开 url</li>
 * <li>scheme/closeWebView?callback=..：关闭网页界面</li>
 * <li>scheme/getAppInfo?callback=..：App 信息（字符串）作为参数调用网页的 callback 函数，
 * 即执行 javascript:callback("...")</li>
 * </ul>
 * 例：bm://moonMall/getAppInfo?callback=onAppInfo
 */
public class JsConnectManager {
	private static final String ACTION_OPEN_WEB_VIEW = "openWebView";
	private static final String ACTION_CLOSE_WEB_VIEW = "closeWebView";
	private static final String ACTION_GET_APP_INFO = "getAppInfo";
	private static final String PARAM_URL = "url";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_CALLBACK = "callback";

	/**
	 * @return url 以 scheme 开头时返回 true（已由 App 处理，WebView 不应再加载），否则 false。
	 *         未知的动作也返回 true，只是不做任何事。
	 */
	public static boolean jsConnect(String scheme, WebView view, String url, JsConnectCallBack callBack) {
		if (url == null || !url.startsWith(scheme)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String action = url.substring(scheme.length());
		int query = action.indexOf('?');
		if (query >= 0) {
			action = action.substring(0, query);
		}
		if (action.startsWith("/")) {
			action = action.substring(1);
		}
		String callbackName = uri.getQueryParameter(PARAM_CALLBACK);
		if (ACTION_OPEN_WEB_VIEW.equals(action)) {
			callBack.webView(view, uri.getQueryParameter(PARAM_URL), uri.getQueryParameter(PARAM_TITLE), callbackName);
		} else if (ACTION_CLOSE_WEB_VIEW.equals(action)) {
			callBack.closeWebView(view, callbackName);
		} else if (ACTION_GET_APP_INFO.equals(action)) {
			String info = callBack.getAppInfo();
			if (callbackName != null && callbackName.length() > 0) {
				view.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(info) + ")");
			}
		}
		return true;
	}
}
