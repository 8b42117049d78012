/*
 * Minimal order data, an order number and two amounts in fen, which OrderInfo inherits.
 */
package cn.com.daltator.bluehouse.api.model;

import java.io.Serializable;

/**
 * 订单基本信息
 */
public class OrderBase implements Serializable {

	private String outerCode; // 订单号
	/**
	 * needPay can differ from payTotal; for example, an order of 5000 may have 2000 still due.
	 */
	private int needPay; // 待支付金额，以分为单位
	private int payTotal; // 订单金额，以分为单位

	public String getOuterCode() {
		return outerCode;
	}

	public void setOuterCode(String outerCode) {
		this.outerCode = outerCode;
	}

	public int getNeedPay() {
		return needPay;
	}

	public void setNeedPay(int needPay) {
		this.needPay = needPay;
	}

	public int getPayTotal() {
		return payTotal;
	}

	public void setPayTotal(int payTotal) {
		this.payTotal = payTotal;
	}
}
