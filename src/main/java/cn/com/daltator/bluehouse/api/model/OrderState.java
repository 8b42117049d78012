/*
 * Pairs an order state string with the number of orders in that state, using plain accessors and
 * no checks.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 各状态的订单数量
 */
public class OrderState {

	private String state; // 订单状态
	private int count; // 订单数量

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
