/*
 * Writes bitmaps to files as PNG, starts the system crop activity for a square avatar, and
 * animates an arrow between two rotations.
 */
package cn.com.daltator.bluehouse.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：保存、裁剪头像，箭头旋转
 */
public class ImageUtil {

	/** 裁剪结果的请求码，调用方在onActivityResult中按4处理 */
	private static final int REQUEST_CROP = 4;

	/** 裁剪后头像的边长 */
	private static final int CROP_SIZE = 150;

	/**
	 * 把图片以PNG保存到path，失败时只记录日志（调用方随后检查文件是否存在）
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			LogUtils.e("ImageUtil", e.getMessage());
		} finally {
			// The stream is closed in finally, so it is released even when compress or flush
			// fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.e("ImageUtil", e.getMessage());
				}
			}
		}
	}

	/**
	 * 调用系统裁剪，结果以请求码4返回，图片在extra "data"中。
	 * 没有裁剪程序时startActivityForResult抛出异常，由调用方改用原图。
	 */
	public static void cropPhoto(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The read grant lets the cropping app open a content uri that belongs to this app.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// An aspect of 1:1 together with an output of 150 by 150 pixels yields a square avatar.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		// With return-data the cropped bitmap comes back inside the result Intent's extras rather
		// than as a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 旋转箭头：true转到180度（收起），false转回原位（展开）
	 */
	public static void rotateArrow(ImageView arrow, boolean flag) {
		// The rotation value is absolute, so repeated calls with the same flag do not accumulate;
		// each turn takes 200 ms.
		arrow.animate().rotation(flag ? 180f : 0f).setDuration(200).start();
	}
}
