/*
 * Reads the push-binding flag from the default SharedPreferences.
 */
package cn.com.daltator.bluehouse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 推送相关的本地状态
 */
public class PreUtils {

	private static final String BIND_FLAG = "BIND_FLAG";

	/**
	 * 百度推送是否已绑定，未保存过时为false
	 */
	public static boolean isBind(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The result is false when the key has never been stored.
		return pref.getBoolean(BIND_FLAG, false);
	}
}
