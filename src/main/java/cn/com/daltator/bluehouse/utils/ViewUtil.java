/*
 * Exposes the library's LibViewUtil helpers under this app's package, adding nothing.
 */
package cn.com.daltator.bluehouse.utils;

import cn.com.daltator.lib.utils.LibViewUtil;

public class ViewUtil extends LibViewUtil {
}
