/*
 * Static helpers that keep small pieces of client state between app runs in the app's default
 * SharedPreferences: prices, the current order id, login token, mobile, two recharge flags, cart
 * count, a refresh value, channel id and location strings. Each stored value pairs a getter with a
 * setter. The getter returns a fixed default when the key is absent. The setter writes with
 * commit() and reports false only when an exception is caught. The cart count also has add and
 * reduce helpers that read the stored number and write back the result. One category list is held
 * only in a static field and is never written to storage.
 */
package cn.com.daltator.bluehouse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.com.daltator.bluehouse.api.model.Category;

import java.util.List;

public class ClientStateManager
{
    /**
     * Keys within the default preferences file, which any other code calling
     * getDefaultSharedPreferences also uses, so none of these names may be reused elsewhere for a
     * value of another type.
     */
    private static final String RECHARGE_STATE_KEY = "RECHARGE_STATE_KEY";
    private static final String IS_RECHARGE_KEY = "IS_RECHARGE_KEY";
    private static final String USER_MOBLIE_KEY = "USER_MOBLIE_KEY";
    private static final String LOGIN_TOKEN_KEY = "LOGIN_TOKEN_KEY";
    private static final String CURRENT_ORDERID = "CURRENT_ORDERID";
    private static final String TOTAL_PRICE_KEY = "TOTAL_PRICE_KEY";
    private static final String FAVOURABLE_PRICE_KEY = "FAVOURABLE_PRICE_KEY";
    private static final String TICKET_PRICE_KEY = "TICKET_PRICE_KEY";
    private static final String CART_AMOUNT = "CART_AMOUNT";
    private static final String IS_BUY_GOODS = "IS_BUY_GOODS";
    private static final String REFRESH_DATE = "REFRESH_DATE";
    private static final String CHANNEL_ID = "CHANNEL_ID";
    private static final String LATITUDE = "LATITUDE";
    private static final String LONGITUDE = "LONGITUDE";
    private static final String ALTITUDE = "ALTITUDE";
    
    /**
     * Prices are kept as text and never parsed here; "0.00" comes back until a price is set, and
     * the favourable and ticket prices share that default.
     */
    public static String getTotalPrice(Context ctx) {
    	// Unlike the setters, getters have no try block, so a key holding a value of another type
    	// makes getString throw ClassCastException straight to the caller.
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(TOTAL_PRICE_KEY, "0.00");
	}
	
    public static boolean setTotalPrice(Context ctx, String price) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			// The result is set from reaching the next line without an exception, not from the
			// value commit() returns. Passing null as price removes the key, so the next read
			// gives "0.00" again.
			pref.edit().putString(TOTAL_PRICE_KEY, price).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static String getFavourablePrice(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(FAVOURABLE_PRICE_KEY, "0.00");
	}
	
    public static boolean setFavourablePrice(Context ctx, String price) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(FAVOURABLE_PRICE_KEY, price).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static String getTicketPrice(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(TICKET_PRICE_KEY, "0.00");
	}
	
    public static boolean setTicketPrice(Context ctx, String price) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(TICKET_PRICE_KEY, price).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    /**
     * Held only in memory for the life of the process: it is null until setCategorys runs, and it
     * keeps the caller's own list reference, so later changes to that list show through
     * getCategorys.
     */
    private static List<Category> categorys;
    public static List<Category> getCategorys() {
 		return categorys;
 	}
 	public static void setCategorys(List<Category> categoryList) {
 		categorys = categoryList;
 	}
    
    public static String getCurrentOrderId(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// An empty string, not null, comes back when no order id has been stored.
		return pref.getString(CURRENT_ORDERID, "");
	}
	
    public static boolean setCurrentOrderId(Context ctx, String orderId) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(CURRENT_ORDERID, orderId).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
	
	/**
	 * Same empty-string default as the order id; storing null through setLoginToken clears the
	 * key, so this returns "" again.
	 */
	public static String getLoginToken(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(LOGIN_TOKEN_KEY, "");
	}
	
    public static boolean setLoginToken(Context ctx, String token) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(LOGIN_TOKEN_KEY, token).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static String getUserMobile(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(USER_MOBLIE_KEY, "");
	}
	
    public static boolean setUserMobile(Context ctx, String mobile) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(USER_MOBLIE_KEY, mobile).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    /**
     * Reads IS_RECHARGE_KEY, a separate flag from the one rechargeSuccess reads; each has its own
     * setter and both default to false.
     */
    public static boolean isRecharge(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getBoolean(IS_RECHARGE_KEY, false);
	}
	
    public static boolean setRecharge(Context ctx, boolean isRecharge) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putBoolean(IS_RECHARGE_KEY, isRecharge).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
	
	public static boolean rechargeSuccess(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Reads RECHARGE_STATE_KEY, which only setRechargeState writes; false until then.
		return pref.getBoolean(RECHARGE_STATE_KEY, false);
	}
	
    public static boolean setRechargeState(Context ctx, boolean isRecharge) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putBoolean(RECHARGE_STATE_KEY, isRecharge).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static int getCartAmount(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getInt(CART_AMOUNT, 0);
	}
	
    public static boolean setCartAmount(Context ctx, int amount) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putInt(CART_AMOUNT, amount).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static boolean reduceCartAmount(Context ctx, int count) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			// A missing key counts as 0 and the result has no lower bound: stored 3 minus count 5
			// saves -2. The read and the write are separate steps, so two threads calling at once
			// can both start from the same old value.
			int amount = pref.getInt(CART_AMOUNT, 0) - count;
			pref.edit().putInt(CART_AMOUNT, amount).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static boolean addCartAmount(Context ctx, int count) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			// Same read-then-write as reduceCartAmount; int addition wraps, so Integer.MAX_VALUE
			// plus 1 is stored as Integer.MIN_VALUE, and a negative count subtracts.
			int amount = pref.getInt(CART_AMOUNT, 0) + count;
			pref.edit().putInt(CART_AMOUNT, amount).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static boolean isBuyGoods(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getBoolean(IS_BUY_GOODS, false);
	}
	
    public static boolean setBuyGoods(Context ctx, boolean bool) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putBoolean(IS_BUY_GOODS, bool).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static long getRefreshDate(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns 0 until a value is stored; its unit is whatever the caller passed to
		// setRefreshDate.
		return pref.getLong(REFRESH_DATE, 0);
	}
	
    public static boolean setRefreshDate(Context ctx, long date) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putLong(REFRESH_DATE, date).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static String getChannelId(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(CHANNEL_ID, "");
	}
	
    public static boolean setChannelId(Context ctx, String channelId) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(CHANNEL_ID, channelId).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static String getLatitude(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Location values are stored as strings; latitude and longitude fall back to "999" and
		// altitude to "0" when unset, so callers test for those strings rather than for null.
		return pref.getString(LATITUDE, "999");
	}
	
    public static boolean setLatitude(Context ctx, String latitude) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(LATITUDE, latitude).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static String getLongitude(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(LONGITUDE, "999");
	}
	
    public static boolean setLongitude(Context ctx, String longitude) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(LONGITUDE, longitude).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
    
    public static String getAltitude(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(ALTITUDE, "0");
	}
	
    public static boolean setAltitude(Context ctx, String altitude) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(ALTITUDE, altitude).commit();
			success = true;	
		} catch (Exception e) {	}
		
		return success;
	}
}
