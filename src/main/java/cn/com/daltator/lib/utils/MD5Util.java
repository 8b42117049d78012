/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as lowercase hex.
 */
package cn.com.daltator.lib.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class MD5Util {

	/**
	 * 返回字符串（UTF-8）的32位小写十六进制MD5值
	 */
	public static String getMd5Lower32(String str) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// Masking with 0xff turns a signed byte into 0..255, so byte -1 prints as "ff" and
				// the 16 digest bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			return null;
		}
	}
}
