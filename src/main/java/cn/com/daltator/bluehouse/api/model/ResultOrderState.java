/*
 * Response carrying the per-state order counts as a list of OrderState.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 获取各状态订单数量结果
 */
public class ResultOrderState extends ResultBase {
	private List<OrderState> counts;

	public List<OrderState> getCounts() {
		return counts;
	}

	public void setCounts(List<OrderState> counts) {
		this.counts = counts;
	}
}
