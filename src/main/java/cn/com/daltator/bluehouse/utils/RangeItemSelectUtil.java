/*
 * Filters and totals lists of RangeItem by their required and selected flags. Note that the
 * filters also set each item's selection as they go.
 */
package cn.com.daltator.bluehouse.utils;

import cn.com.daltator.bluehouse.entity.RangeItem;

import java.util.ArrayList;
import java.util.List;

public class RangeItemSelectUtil {

	/**
	 * Side effect: every required item is marked selected in place, so the caller's objects change
	 * too; a null list throws NullPointerException from the loop.
	 */
	public static List<RangeItem> getRequiredList(List<RangeItem> list) {
		List<RangeItem> requiredRangeItems = new ArrayList<RangeItem>();
		for (RangeItem item : list) {
			if (item.getIsRequired()) {
				item.setSelect(true);
				requiredRangeItems.add(item);
			}
		}
		return requiredRangeItems;
	}

	/**
	 * Side effect: every optional item is deselected in place before being returned.
	 */
	public static List<RangeItem> getOptionalList(List<RangeItem> list) {
		List<RangeItem> optionalRangeItems = new ArrayList<RangeItem>();
		for (RangeItem item : list) {
			if (!item.getIsRequired()) {
				item.setSelect(false);
				optionalRangeItems.add(item);
			}
		}
		return optionalRangeItems;
	}

	/**
	 * Sums quantities rather than counting entries: selected items with num 2 and 3 give 5.
	 */
	public static int getSelectRangeItemCount(List<RangeItem> list) {
		int count = 0;
		for (RangeItem item : list) {
			if (item.isSelect()) {
				count += item.getNum();
			}
		}
		return count;
	}

	public static List<RangeItem> getSelectRangeItems(List<RangeItem> list) {
		List<RangeItem> selectRangeItems = new ArrayList<RangeItem>();
		for (RangeItem item : list) {
			if (item.isSelect()) {
				selectRangeItems.add(item);
			}
		}
		return selectRangeItems;
	}

	/**
	 * Returns every item, all now deselected, in a new list that holds the same objects.
	 */
	public static List<RangeItem> setSelectRangeItemsForUnChecked(List<RangeItem> list) {
		List<RangeItem> selectRangeItems = new ArrayList<RangeItem>();
		for (RangeItem item : list) {
			if (item.isSelect()) {
				item.setSelect(false);
			}
			selectRangeItems.add(item);
		}
		return selectRangeItems;
	}

	/**
	 * Sums num times member price over selected items, e.g. 2 × 10.5 + 1 × 3.0 = 24.0; an empty
	 * list gives 0.
	 */
	public static double getTotalMemberPrice(List<RangeItem> list) {
		double totalPrice = 0;
		for (RangeItem item : list) {
			if (item.isSelect()) {
				double amount = item.getNum();
				double price = item.getMemberPrice();
				totalPrice += (amount * price);
			}
		}
		return totalPrice;
	}

	/**
	 * Same sum as getTotalMemberPrice but using market price.
	 */
	public static double getTotalMarketPrice(List<RangeItem> list) {
		double totalPrice = 0;
		for (RangeItem item : list) {
			if (item.isSelect()) {
				double amount = item.getNum();
				double price = item.getMarketPrice();
				totalPrice += (amount * price);
			}
		}
		return totalPrice;
	}

}
