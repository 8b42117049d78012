package cn.com.daltator.bluehouse.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.ApiHttpClient;

/**
 * 月票购买条款
 */
public class TNCActivity extends Activity {

	/** 条款页面，相对于服务器地址 */
	private static final String TNC_PATH = "App/mall/tnc.html";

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
		webView.loadUrl(String.format(ApiHttpClient.API_URL, TNC_PATH));
	}
}
