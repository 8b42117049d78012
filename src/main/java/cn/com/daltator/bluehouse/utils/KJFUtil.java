/*
 * Lazily creates one shared KJBitmap image loader and hands it out through a synchronized getter.
 */
package cn.com.daltator.bluehouse.utils;

import org.kymjs.kjframe.KJBitmap;

/**
 * 全局共用一个KJBitmap图片加载器
 */
public class KJFUtil {

	private static KJFUtil util;
	private KJBitmap kjb;

	private KJFUtil() {
		kjb = new KJBitmap();
	}

	/**
	 * The method is synchronized, so two threads making the first call at the same time still end
	 * up with a single instance.
	 */
	public static synchronized KJFUtil getUtil() {
		if (util == null) {
			util = new KJFUtil();
		}
		return util;
	}

	public KJBitmap getKJB() {
		return kjb;
	}
}
