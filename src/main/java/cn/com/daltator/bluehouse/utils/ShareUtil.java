/*
 * Wraps the social share SDK: one shared instance opens a share board of platforms and, when one
 * is picked, either shares a titled image link to it or starts OAuth verification. getInstance
 * stores the UMShareAPI in a static field that getDisplaylist and auth rely on, so it must be
 * called before share or auth. Results are reported by toasts from the two listener fields.
 */
package cn.com.daltator.bluehouse.utils;

import android.app.Activity;
import android.widget.Toast;

import cn.com.daltator.bluehouse.AppContext;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareUtil {

	/**
	 * Overwritten by each getInstance call, so the most recent UMShareAPI is used by every caller.
	 */
	private static UMShareAPI api;
	private static ShareUtil shareUtil = new ShareUtil();

	private ShareUtil() {
	}

	public static ShareUtil getInstance(UMShareAPI umShareAPI) {
		api = umShareAPI;
		return shareUtil;
	}

	/**
	 * Sina is always listed first; the WeChat pair and the QQ pair are added only when the
	 * matching app is installed, e.g. with only QQ installed the board shows Sina, QQ and Qzone.
	 */
	private SHARE_MEDIA[] getDisplaylist(Activity context) {
		List<SHARE_MEDIA> displaylist = new ArrayList<SHARE_MEDIA>();
		displaylist.add(SHARE_MEDIA.SINA);
		if (api.isInstall(context, SHARE_MEDIA.WEIXIN)) {
			displaylist.add(SHARE_MEDIA.WEIXIN);
			displaylist.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		if (api.isInstall(context, SHARE_MEDIA.QQ)) {
			displaylist.add(SHARE_MEDIA.QQ);
			displaylist.add(SHARE_MEDIA.QZONE);
		}
		return displaylist.toArray(new SHARE_MEDIA[0]);
	}

	/**
	 * The board opens first; the ShareAction with text, title, target url and image is built only
	 * after the user taps a platform, and its outcome goes to shareListener.
	 */
	public void share(final Activity context, final String title,
			final String text, final String imgUrl, final String url) {
		ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
				UMImage image = new UMImage(context, imgUrl);
				image.setMediaUrl(imgUrl);
				image.setTargetUrl(url);
				image.setTitle(title);
				image.setThumb(imgUrl);
				new ShareAction(context).setPlatform(platform)
						.setCallback(shareListener).withText(text)
						.withTitle(title).withTargetUrl(url).withMedia(image)
						.share();
			}

		};
		new ShareAction(context).setDisplayList(getDisplaylist(context))
				.setShareboardclickCallback(shareBoardlistener).open();
	}

	public void auth(UMShareAPI mShareAPI, final Activity context,
			final String title, final String text, final String imgUrl,
			final String url) {
		// Verification goes through the static api set by getInstance, and the outcome is reported
		// by umAuthListener.
		ShareBoardlistener authBoardlistener = new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
				api.doOauthVerify(context, platform, umAuthListener);
			}
		};
		new ShareAction(context).setDisplayList(getDisplaylist(context))
				.setShareboardclickCallback(authBoardlistener).open();
	}

	/**
	 * Each toast shows the platform's enum name followed by a success, failure or cancel text,
	 * using the application context so it works after the activity is gone.
	 */
	UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(
					AppContext.getInstance(),
					platform.name() + "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(
					AppContext.getInstance(),
					platform.name() + "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(
					AppContext.getInstance(),
					platform.name() + "取消分享", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Shows a fixed English toast for each outcome; the returned data map is not read.
	 */
	UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			Toast.makeText(AppContext.getInstance(), "Authorize onComplete",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(AppContext.getInstance(), "Authorize onError",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(AppContext.getInstance(), "Authorize onCancel",
					Toast.LENGTH_SHORT).show();
		}
	};
}
