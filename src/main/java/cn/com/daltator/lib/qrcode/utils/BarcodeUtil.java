package cn.com.daltator.lib.qrcode.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.com.daltator.lib.qrcode.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具
 */
public class BarcodeUtil {
	/** 生成的二维码图片边长（像素） */
	private static final int QR_SIZE = 400;

	/**
	 * 生成二维码图片（黑色码点，白色背景），内容为空字符串或无法编码时返回 null
	 */
	public static Bitmap createQRCode(String content) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 打开扫描界面，结果（extras "type"、"result"）回到 fragment 的 onActivityResult
	 */
	public static void openScan(Activity activity, Fragment fragment, int requestCode) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}
}
