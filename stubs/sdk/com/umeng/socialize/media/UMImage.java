// Stand-in for the Umeng share SDK: a shared picture; keeps nothing since nothing is shared.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public void setMediaUrl(String url) {
	}

	public void setTargetUrl(String url) {
	}

	public void setTitle(String title) {
	}

	public void setThumb(String url) {
	}
}
