/*
 * Entry activity for an incoming Uri. The "view" query parameter decides which PushUtil static
 * fields receive the Uri's other parameters. MainTabActivity is then started in a new task and
 * this activity finishes, leaving the values in PushUtil.
 */
package cn.com.daltator.bluehouse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.daltator.bluehouse.utils.PushUtil;

public class ExportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uridata = getIntent().getData();
		if ("dingdanxiangqing".equals(uridata.getQueryParameter("view"))) {
			PushUtil.orderId = uridata.getQueryParameter("orderId");
		} else if ("chanpinfenlei".equals(uridata.getQueryParameter("view"))) {
			PushUtil.cid = uridata.getQueryParameter("cid");
			PushUtil.name = uridata.getQueryParameter("name");
		} else if ("chanpinxiangqing".equals(uridata.getQueryParameter("view"))) {
			PushUtil.itemId = uridata.getQueryParameter("itemId");
		}
		// Runs after the branch for every Uri, so redirectAction gets the raw view value even when
		// it matched no branch or is absent (null).
		PushUtil.redirectAction = uridata.getQueryParameter("view");
		Intent intent = new Intent();
		intent.setClass(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
