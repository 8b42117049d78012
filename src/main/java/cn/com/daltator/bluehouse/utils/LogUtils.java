/*
 * Thin wrappers over android.util.Log that pass every message through String.valueOf. The
 * one-argument d uses a fixed tag.
 */
package cn.com.daltator.bluehouse.utils;

import android.util.Log;

/**
 * 日志工具类。消息可以为null（如e.getMessage()），此时记录为"null"，不会抛出异常。
 */
public class LogUtils {

	private static final String TAG = "bluehouse";

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		// Messages logged here go under the "bluehouse" tag rather than a caller-supplied one.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
