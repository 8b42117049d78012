/*
 * Measures and clears the app's internal cache directory, and the external one only while external
 * storage is mounted, and removes WebView cache databases and folders. getFolderSize sums file
 * lengths recursively and getFormatSize renders the total with one decimal in B, KB, MB or GB.
 * deleteDir empties directories recursively but keeps the root directory itself.
 */
package cn.com.daltator.bluehouse.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存工具：统计和清除应用缓存目录，清除WebView缓存
 */
public class CacheUtil {

	/**
	 * 内部和外部缓存目录的总大小，如"0.0B"、"12.5KB"、"3.2MB"
	 */
	public static String getBlueMoonCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		// getFolderSize returns 0 for a null or missing directory, so a null external cache dir
		// adds nothing here.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清除内部和外部缓存目录下的所有文件
	 */
	public static void clearBlueMoonCacheSize(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 清除WebView的缓存数据库和缓存文件
	 */
	public static void cleanWebViewCache(Context context) {
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		deleteDir(new File(context.getCacheDir(), "webviewCache"));
		deleteDir(new File(context.getCacheDir(), "org.chromium.android_webview"));
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return size;
		}
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles returns null for a plain file or an unreadable directory, so that entry's
			// own length is counted instead.
			return file.length();
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * 删除目录下的内容，目录本身保留
	 */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteDir(f);
			}
			// Subdirectories are emptied first, because File.delete fails on a non-empty
			// directory.
			f.delete();
		}
	}

	/**
	 * 字节数转为文字，保留一位小数：0 → "0.0B"，1536 → "1.5KB"
	 */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Below 1024 bytes the raw double is printed, so 0 gives "0.0B" and 512 gives
			// "512.0B".
			return size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// For example 1536 bytes gives 1.5 kilobytes, which prints as "1.5KB"; 1048576 bytes
			// falls through to "1.0MB".
			return scale(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return scale(megaByte) + "MB";
		}
		return scale(gigaByte) + "GB";
	}

	private static String scale(double value) {
		// new BigDecimal(double) takes the exact binary value, which is then rounded half up to
		// one decimal place.
		return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
