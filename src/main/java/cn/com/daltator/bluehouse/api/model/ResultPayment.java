/*
 * Server reply that lists the available payment methods along with the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 支付方式列表
 */
public class ResultPayment extends ResultBase {

	private List<Payment> paymentList;

	public List<Payment> getPaymentList() {
		return paymentList;
	}

	public void setPaymentList(List<Payment> paymentList) {
		this.paymentList = paymentList;
	}
}
