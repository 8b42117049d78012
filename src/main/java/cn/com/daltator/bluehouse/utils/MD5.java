/*
 * Computes the MD5 digest of a byte array and writes it as 32 uppercase hex characters, two for
 * each of the 16 digest bytes.
 */
package cn.com.daltator.bluehouse.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * 返回32位大写十六进制的MD5值
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// The byte is promoted to int, shifted right by 4 and masked to 4 bits to take the
				// high nibble; for example 0xA5 gives 'A', then '5' on the next line.
				str[k++] = HEX_DIGITS[b >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[b & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			// The caller gets null when the platform has no MD5 provider.
			return null;
		}
	}
}
