/*
 * Server reply that carries the details of a single order on top of the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 订单详情
 */
public class ResultOrderInfo extends ResultBase {

	private OrderInfo orderInfo;

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
}
