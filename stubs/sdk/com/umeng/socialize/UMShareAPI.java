// Stand-in for the Umeng share SDK: no share app is installed, nothing is shared or authorised.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final UMShareAPI api = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return api;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return false;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
	}
}
