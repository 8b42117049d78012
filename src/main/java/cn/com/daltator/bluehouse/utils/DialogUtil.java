/*
 * Shows one image from a URL full screen in a dialog, loaded through the shared KJBitmap, and
 * dismisses it when the image is tapped.
 */
package cn.com.daltator.bluehouse.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import cn.com.daltator.bluehouse.R;

/**
 * 对话框工具
 */
public class DialogUtil {

	/**
	 * 全屏显示大图（头像），点击任意处关闭
	 */
	public static void showPictureDialog(Activity activity, String url) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dialog_image);
		ImageView imgPic = (ImageView) dialog.findViewById(R.id.img_pic);
		imgPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The screen width is passed as both the width and the height, so the image is requested
		// as a square the width of the display.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		KJFUtil.getUtil().getKJB().display(imgPic, url, width, width);
		dialog.show();
	}
}
