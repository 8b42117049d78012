/*
 * Server reply that carries a list of orders on top of the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 订单列表
 */
public class ResultOrderInfos extends ResultBase {

	private List<OrderInfo> orders;

	public List<OrderInfo> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderInfo> orders) {
		this.orders = orders;
	}
}
