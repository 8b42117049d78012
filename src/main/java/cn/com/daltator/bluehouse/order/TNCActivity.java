/*
 * Shows the purchase terms page in a WebView, and its back image closes the activity.
 */
package cn.com.daltator.bluehouse.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.ApiHttpClient;
import cn.com.daltator.bluehouse.utils.UrlString;

/**
 * 月票购买条款
 */
public class TNCActivity extends Activity {

	/** 条款页面 UrlString.TNC_URL 在商城地址（moonMall）下的路径，相对于服务器地址 */
	private static final String TNC_PATH = UrlString.TNC_URL.substring(UrlString.DOMAIN.lastIndexOf('/') + 1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tnc);
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.tnc_webview);
		// API_URL is used as a format pattern with TNC_PATH as its only argument, so the path
		// appears in the loaded address only where API_URL holds a format specifier.
		webView.loadUrl(String.format(ApiHttpClient.API_URL, TNC_PATH));
	}
}
