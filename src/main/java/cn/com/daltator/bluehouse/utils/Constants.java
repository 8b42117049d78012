/*
 * Holds file paths under a "bluehouse" folder on external storage, and a map from return codes to
 * replacement messages, filled in a static block.
 */
package cn.com.daltator.bluehouse.utils;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 常量
 */
public class Constants {

	/** 应用文件根目录 */
	private static final String PATH_ROOT = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "bluehouse";
	/** 临时文件目录 */
	public static final String PATH_TEMP = PATH_ROOT + File.separator + "temp";
	/** 照片目录 */
	public static final String PATH_PHOTO = PATH_ROOT + File.separator + "photo";

	/**
	 * 返回码对应的提示，有提示时代替服务器返回的信息
	 */
	public static final Map<Integer, String> ERROR_MAP = new HashMap<Integer, String>();

	static {
		ERROR_MAP.put(2100, "验证码不能为空");
		ERROR_MAP.put(2301, "登录已过期，请重新登录");
	}
}
