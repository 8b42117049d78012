/*
 * Holds an order's receive code and its state string. The class is Serializable, with plain
 * accessors and no checks on either value.
 */
package cn.com.daltator.bluehouse.api.model;

import java.io.Serializable;

/**
 * 订单收货码
 */
public class ReceiveCode implements Serializable {

	private String code; // 收货码
	private String state; // 状态（used:已使用）

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
