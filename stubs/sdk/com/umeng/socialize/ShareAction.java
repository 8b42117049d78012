// Stand-in for the Umeng share SDK: the setters chain, share() and open() show and send nothing.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		return this;
	}

	/**
	 * The listener is dropped, so no onResult, onError or onCancel ever reaches the app, unlike
	 * Umeng, which reports the share outcome.
	 */
	public ShareAction setCallback(UMShareListener listener) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		return this;
	}

	public void share() {
	}

	public void open() {
	}
}
