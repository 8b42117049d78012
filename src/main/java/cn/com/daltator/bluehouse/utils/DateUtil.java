/*
 * Formats millisecond timestamps through SimpleDateFormat, in the default locale and time zone.
 */
package cn.com.daltator.bluehouse.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具，时间均为毫秒
 */
public class DateUtil {

	/**
	 * 按给定格式显示时间
	 */
	public static String getTime(long time, String pattern) {
		// Each call builds its own formatter, so no formatter state is shared between callers or
		// threads.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 显示日期，如 2016.03.05
	 */
	public static String getTime(long time) {
		return getTime(time, "yyyy.MM.dd");
	}

	/**
	 * 显示订单时间，如 2016-03-05 14:07:09；时间未设置（0）时返回空串
	 */
	public static String getOrderTime(long time) {
		if (time <= 0) {
			return "";
		}
		return getTime(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 把时间转为按天计的数字，如 20160305
	 */
	public static long getTimetoLong(long time) {
		// The formatted digits are parsed back to a number, so 2016-03-05 becomes 20160305, and
		// comparing two results orders by day alone.
		return Long.parseLong(getTime(time, "yyyyMMdd"));
	}
}
