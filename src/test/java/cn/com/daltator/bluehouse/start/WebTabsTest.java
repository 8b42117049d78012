package cn.com.daltator.bluehouse.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.daltator.bluehouse.MainTabActivity;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.WebViewActivity;
import cn.com.daltator.bluehouse.api.ApiHttpClient;
import cn.com.daltator.bluehouse.utils.WebAppInterface;

/**
 * 首页、月亮之友两个网页标签：加载页面、无网络提示与重试、网页调用 App（bm://moonMall）、应用内网页界面
 */
public class WebTabsTest extends StartTestCase {

	private static String page(String path) {
		// API_URL is a format string with one placeholder for the path, so page gives the full
		// address a tab loads.
		return String.format(ApiHttpClient.API_URL, path);
	}

	@Test
	public void homeLoadsPageAndOfflineViewRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network info is saved so it can be restored later; null stands for no
		// network.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Network is removed before setup(), so the home tab meets the offline case on its first
		// load.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		WebView web = (WebView) main.findViewById(R.id.moon_home_webview);
		View noWifi = main.findViewById(R.id.layout_no_wifi);
		assertTrue(noWifi.isShown());
		assertTrue(texts(main).contains("网络未连接，请检查网络设置"));
		// null means loadUrl was never called on the home WebView.
		assertNull(shadowOf(web).getLastLoadedUrl());

		// 仍无网络时重试不加载；联网后重试加载首页并隐藏提示
		main.findViewById(R.id.btn_empty_order).performClick();
		assertNull(shadowOf(web).getLastLoadedUrl());
		shadowOf(cm).setActiveNetworkInfo(online);
		main.findViewById(R.id.btn_empty_order).performClick();
		assertFalse(noWifi.isShown());
		assertEquals(page("App/zjyf.html"), shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(page("App/zjyf.html")).contains("商城首页"));

		// 加载出错时提示又出现
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "", page("App/zjyf.html"));
		assertTrue(noWifi.isShown());
	}

	@Test
	public void homePageTalksToAppAndOpensWebViewActivity() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		WebView web = (WebView) main.findViewById(R.id.moon_home_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String help = page("App/mall/#/index");

		// 普通链接由网页自己打开
		assertFalse(client.shouldOverrideUrlLoading(web, help));
		// App 信息交回网页的回调函数
		assertTrue(client.shouldOverrideUrlLoading(web, "bm://moonMall/getAppInfo?callback=onAppInfo"));
		String js = shadowOf(web).getLastLoadedUrl();
		// The answer to getAppInfo is loaded into the same WebView as a javascript: URL that calls
		// the function named in callback, with a payload holding the version and the client name.
		assertTrue(js, js.startsWith("javascript:onAppInfo(") && js.contains("1.0.0") && js.contains("client"));

		// 在应用内网页界面打开：显示标题栏和标题，不显示进度条，返回键直接关闭（不退网页历史）
		assertTrue(client.shouldOverrideUrlLoading(web, "bm://moonMall/openWebView?url="
				+ URLEncoder.encode(help, "UTF-8") + "&title=" + URLEncoder.encode("帮助中心", "UTF-8")));
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
				nextStarted(main, WebViewActivity.class)).setup().get();
		WebView inner = (WebView) browser.findViewById(R.id.common_webview);
		assertEquals(help, shadowOf(inner).getLastLoadedUrl());
		assertTrue(texts(browser).contains("帮助中心"));
		assertFalse(browser.findViewById(R.id.pro_web).isShown());
		assertTrue(fetch(help).contains("帮助中心"));

		// 网页界面里的链接再开一个网页界面（默认显示进度条）；关闭指令关闭本界面
		WebViewClient innerClient = shadowOf(inner).getWebViewClient();
		// This link has no title, so the new screen should show its progress bar.
		innerClient.shouldOverrideUrlLoading(inner, "bm://moonMall/openWebView?url=" + URLEncoder.encode(page("App/mall/tnc.html"), "UTF-8"));
		WebViewActivity second = Robolectric.buildActivity(WebViewActivity.class,
				nextStarted(browser, WebViewActivity.class)).setup().get();
		assertTrue(second.findViewById(R.id.pro_web).isShown());
		// closeWebView goes through the first browser's client, so it closes that browser, not the
		// second one just opened.
		innerClient.shouldOverrideUrlLoading(inner, "bm://moonMall/closeWebView");
		assertTrue(browser.isFinishing());
		// canGoBack is forced to true, so the page appears to have history. Back still finishes
		// the screen, showing that the key does not step back through the page's history.
		shadowOf((WebView) second.findViewById(R.id.common_webview)).setCanGoBack(true);
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());

		// 首页网页的关闭指令关闭所在的主界面（代码如此写明）
		client.shouldOverrideUrlLoading(web, "bm://moonMall/closeWebView");
		// The same command from the home tab finishes the whole main screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void friendTabLoadsPageAndJsInterfaceOpensPage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		clickTab(main, 1);
		WebView web = (WebView) main.findViewById(R.id.friend_webview);
		// Tab 1 is clicked first, then the URL loaded into the friend WebView is read.
		assertEquals(page("App/ylzy.html"), shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(page("App/ylzy.html")).contains("朋友"));

		// 网页用 app.webview(url) 打开应用内网页界面
		String invite = page("App/mall/invite.html");
		((WebAppInterface) shadowOf(web).getJavascriptInterface("app")).webview(invite);
		Intent open = nextStarted(main, WebViewActivity.class);
		// The page address reaches WebViewActivity as the "url" extra.
		assertEquals(invite, open.getStringExtra("url"));
		// bm://moonMall 链接同样打开
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"bm://moonMall/openWebView?url=" + URLEncoder.encode(invite, "UTF-8") + "&title=invite"));
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
				nextStarted(main, WebViewActivity.class)).setup().get();
		assertEquals(invite, shadowOf((WebView) browser.findViewById(R.id.common_webview)).getLastLoadedUrl());
		assertTrue(texts(browser).contains("invite"));
	}
}
