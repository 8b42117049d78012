/*
 * Outcome of placing an order: the chosen payment type, the third-party payment info, and a result
 * code with a message, where 0 marks success.
 */
package cn.com.daltator.bluehouse.api.model.cart;

/**
 * 下单后的支付结果
 */
public class PayResponse {

	private String payType; // 支付方式
	private String payInfo; // 第三方支付信息
	/**
	 * This class does not extend ResultBase, so this code is separate from responseCode.
	 */
	private int payResponseCode; // 支付结果码（0:成功）
	private String payResponseMsg; // 支付结果信息

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public int getPayResponseCode() {
		return payResponseCode;
	}

	public void setPayResponseCode(int payResponseCode) {
		this.payResponseCode = payResponseCode;
	}

	public String getPayResponseMsg() {
		return payResponseMsg;
	}

	public void setPayResponseMsg(String payResponseMsg) {
		this.payResponseMsg = payResponseMsg;
	}
}
