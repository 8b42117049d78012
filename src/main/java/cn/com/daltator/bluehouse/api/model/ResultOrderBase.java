/*
 * Order response pairing one OrderBase with a PayResponse from the cart package; each is read
 * through its own getter.
 */
package cn.com.daltator.bluehouse.api.model;

import cn.com.daltator.bluehouse.api.model.cart.PayResponse;

/**
 * 订单结果模型
 */
public class ResultOrderBase extends ResultBase {

	private OrderBase order;
	private PayResponse payResponse;

	public PayResponse getPayResponse() {
		return payResponse;
	}

	public void setPayResponse(PayResponse payResponse) {
		this.payResponse = payResponse;
	}

	public OrderBase getOrder() {
		return order;
	}

	public void setOrder(OrderBase order) {
		this.order = order;
	}

}
