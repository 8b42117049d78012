/*
 * Reads a whole file into a byte array through a 4 KB buffer, returning null when reading fails.
 */
package cn.com.daltator.bluehouse.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class Util {

	/**
	 * 读取文件的全部内容，读取失败时返回null
	 */
	public static byte[] getBytes(File file) {
		// try-with-resources closes the stream on both the success path and the exception path.
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of file, and only the len bytes actually read are copied, so
			// short reads are handled.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			LogUtils.e("Util", e.getMessage());
			return null;
		}
	}
}
