/*
 * Null-tolerant string checks built on regular expressions, price formatting from cents with
 * BigDecimal, and spans for sizing or coloring part of a text.
 */
package cn.com.daltator.bluehouse.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为 http/https/ftp 链接
	 */
	public static boolean isUrl(String str) {
		// The string is trimmed before matching, so surrounding spaces are allowed. The scheme is
		// case-insensitive, and at least one non-space character must follow "://".
		return str != null && str.trim().matches("(?i)(https?|ftp)://\\S+");
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String str) {
		// Only ASCII digits match, and an empty string fails because "+" needs at least one
		// character.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * 是否全为汉字
	 */
	public static boolean isChinese(String str) {
		return str != null && str.matches("[\\u4e00-\\u9fa5]+");
	}

	/**
	 * 是否全为英文字母
	 */
	public static boolean isLetter(String str) {
		return str != null && str.matches("[a-zA-Z]+");
	}

	/**
	 * 价格由分转为元，保留两位小数，如 1999 为 "19.99"
	 */
	public static String formatPrice(int price) {
		// The int is used as the unscaled value with a scale of 2, so 1999 gives "19.99", 5 gives
		// "0.05" and -150 gives "-1.50".
		return BigDecimal.valueOf(price, 2).toPlainString();
	}

	/**
	 * 价格由分转为元，小数部分使用给定的字号（像素）
	 */
	public static SpannableString formatPrice(int price, int size) {
		String priceStr = formatPrice(price);
		SpannableString span = new SpannableString(priceStr);
		// The result always holds a '.', so the span runs from the character after it to the end;
		// for "19.99" it covers "99".
		span.setSpan(new AbsoluteSizeSpan(size), priceStr.indexOf('.') + 1, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * 前一段文字使用给定颜色，后一段不变
	 */
	public static SpannableString formatColor(String colorText, String text, int color) {
		SpannableString span = new SpannableString(colorText + text);
		// Only the first colorText.length() characters get the color, so text keeps its default
		// color.
		span.setSpan(new ForegroundColorSpan(color), 0, colorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * 超过长度时截断并加上"..."
	 */
	public static String getStringByLength(String str, int length, Context context) {
		// Length counts UTF-16 units, so "abcdef" with length 3 becomes "abc...", while a string
		// of exactly 3 is returned unchanged.
		if (str == null || str.length() <= length) {
			return str;
		}
		return str.substring(0, length) + "...";
	}

	/**
	 * 以逗号连接，如 [a, b] 为 "a,b"
	 */
	public static String listToString(List<String> list) {
		return TextUtils.join(",", list);
	}
}
