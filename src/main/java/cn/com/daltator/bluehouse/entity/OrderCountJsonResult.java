/*
 * Returns order counts grouped by status as a list of OrderCountItem entries, next to the
 * BaseAPIResult fields.
 */
package cn.com.daltator.bluehouse.entity;

import java.util.List;

public class OrderCountJsonResult extends BaseAPIResult {
	public List<OrderCountItem>orderStatusGroups;
}
