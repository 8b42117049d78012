/*
 * Describes one payment method by a code name and a Chinese display name. Both are free strings,
 * and no check limits payName to the listed codes.
 */
package cn.com.daltator.bluehouse.api.model;

import java.io.Serializable;

/**
 * 支付方式
 */
public class Payment implements Serializable {

	private String payName; // 支付方式（prepaid/alipay/wxpay/unionpay）
	private String payCnName; // 支付方式中文名

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getPayCnName() {
		return payCnName;
	}

	public void setPayCnName(String payCnName) {
		this.payCnName = payCnName;
	}
}
