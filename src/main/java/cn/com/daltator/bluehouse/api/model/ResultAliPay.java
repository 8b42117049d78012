/*
 * Server reply that adds Alipay order information, as one string, to the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 支付宝支付信息
 */
public class ResultAliPay extends ResultBase {

	private String payInfo; // 支付宝订单信息

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}
}
