/*
 * Maps each order state to the string exchanged with the server and a display name; callers
 * compare getValue() with an order's state string to pick a case.
 */
package cn.com.daltator.bluehouse.api.model;

import cn.com.daltator.bluehouse.AppContext;
import cn.com.daltator.bluehouse.R;

/**
 * 订单状态类型
 */
public enum OrderStateType {
	ALL("ALL", R.string.order_all), // 全部订单
	PAY("WAIT_BUYER_PAY", R.string.order_pay), // 等待买家付款
	SEND("WAIT_SELLER_SEND_GOODS", R.string.order_send), // 等待卖家发货
	SEND_PART("SEND_CONSIGNED_PART", R.string.order_send_part), // 部分发货
	RECEIVE("WAIT_BUYER_CONFIRM_GOODS", R.string.order_receive), // 等待买家收货
	COMMENT("WAIT_BUYER_EVALUATION", R.string.order_comment), // 等待评价
	FINISHED("TRADE_COMMENT_OVER", R.string.order_comment_over), // 评价完成
	DELETE("ORDER_DELETE", R.string.order_delete), // 已删除
	CANCEL("TRADE_CLOSED", R.string.order_cancel); // 订单取消
	private String name;// 提示信息
	private String value;// 值

	OrderStateType(String value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * The name is read from resources when the enum class initialises, so AppContext.getInstance()
	 * must already return a context by the first use of any constant.
	 */
	OrderStateType(String value, int id) {
		this.name = AppContext.getInstance().getString(id);
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
