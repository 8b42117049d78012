/*
 * Holds range products with a success flag and a total; unlike most result classes here, it does
 * not extend BaseAPIResult.
 */
package cn.com.daltator.bluehouse.entity;

import java.util.List;

public class RangeItemJsonResult {
	public int total;
	public boolean isSuccess;
	public List<RangeItem> rangeProducts;
}
