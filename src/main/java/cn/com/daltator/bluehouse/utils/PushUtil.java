/*
 * Static string fields that any class can read or write; clear() resets redirectAction, itemId,
 * name and orderId to empty strings.
 */
package cn.com.daltator.bluehouse.utils;

public class PushUtil {
    public static String redirectAction = "";
    public static String itemId = "";
    public static String cid = "";
    public static String name = "";
    public static String orderId = "";

    public static void clear() {
        redirectAction = "";
        itemId = "";
        name = "";
        orderId = "";
    }

}
