/*
 * Filters a cart list down to its checked rows and counts them, either as rows or as summed
 * quantities, with a separate count that leaves out off-shelf rows. Every selected-item method
 * goes through getSelectBuyItems, which in turn relies on isSelect. A null list therefore yields
 * zero or an empty list, never an exception.
 */
package cn.com.daltator.bluehouse.utils;

import cn.com.daltator.bluehouse.api.model.CartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车勾选统计。商品状态tick为已勾选，valid为未勾选；是否下架另由isOff标记，
 * 已下架的商品也可以勾选（全选时一起勾选），结算前由getSelectBuyItemWithShelvesCount拦下。
 * 列表为null时按空购物车处理。
 */
public class BuyItemSelectUtil {

	private static final String STATE_TICK = "tick";

	/**
	 * 已勾选的商品，返回新的ArrayList（可序列化），不会为null
	 */
	public static List<CartItem> getSelectBuyItems(List<CartItem> list) {
		List<CartItem> selectItems = new ArrayList<CartItem>();
		if (list != null) {
			for (CartItem item : list) {
				if (isSelect(item)) {
					selectItems.add(item);
				}
			}
		}
		return selectItems;
	}

	/**
	 * 已勾选的商品条数（不是件数）
	 */
	public static int getSelectBuyItemCount(List<CartItem> list) {
		return getSelectBuyItems(list).size();
	}

	/**
	 * 已勾选商品的件数之和：数量2和3的两条勾选商品得5
	 */
	public static int getSelectBuyItemNum(List<CartItem> list) {
		int num = 0;
		// Only checked rows are summed; an unchecked row with quantity 4 adds nothing.
		for (CartItem item : getSelectBuyItems(list)) {
			num += Integer.valueOf(item.getNum());
		}
		return num;
	}

	/**
	 * 已勾选且未下架的商品条数
	 */
	public static int getSelectBuyItemWithShelvesCount(List<CartItem> list) {
		int count = 0;
		for (CartItem item : getSelectBuyItems(list)) {
			// A result lower than getSelectBuyItemCount means at least one checked row is off the
			// shelf, e.g. three checked rows with one off shelf gives 2 against 3.
			if (!isOff(item)) {
				count++;
			}
		}
		return count;
	}

	public static boolean isSelect(CartItem item) {
		// Calling equals on the constant makes a null state count as unchecked instead of
		// throwing.
		return STATE_TICK.equals(item.getState());
	}

	/**
	 * 已下架的商品（isOff为1）
	 */
	public static boolean isOff(CartItem item) {
		// Only the exact value 1 marks an item as off the shelf; 0 or any other value counts as on
		// sale.
		return item.getIsOff() == 1;
	}

	/**
	 * 购物车全部商品的件数之和（不论是否勾选）
	 */
	public static int getBuyItemCount(List<CartItem> list) {
		int num = 0;
		if (list != null) {
			for (CartItem item : list) {
				num += Integer.valueOf(item.getNum());
			}
		}
		return num;
	}
}
