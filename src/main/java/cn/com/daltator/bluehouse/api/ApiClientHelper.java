/*
 * Builds the query string appended to every API path from the client type and the app's
 * versionName; AppContext must already exist.
 */
package cn.com.daltator.bluehouse.api;

import cn.com.daltator.bluehouse.AppContext;

/**
 * 请求的公共参数
 */
public class ApiClientHelper {

	/** 客户端类型 */
	public static final String CLIENT = "android";

	/**
	 * 每个接口路径后附加的公共参数（客户端类型与版本号）
	 */
	public static String getParamUrl() {
		return String.format("?client=%s&version=%s", CLIENT,
				AppContext.getInstance().getPackageInfo().versionName);
	}
}
