/*
 * One payment method with its Chinese and English names, a balance kept as a string, and a
 * selection flag.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 支付方式及余额
 */
public class PaymentResult {
	private String paymentCh; // 支付方式名称（中文）
	private String paymentEn; // 支付方式名称（英文）
	private String balance; // 余额
	/**
	 * Starts unselected; getSelect returns false until setSelect(true) is called.
	 */
	private boolean isSelect = false;

	public String getPaymentCh() {
		return paymentCh;
	}

	public void setPaymentCh(String paymentCh) {
		this.paymentCh = paymentCh;
	}

	public String getPaymentEn() {
		return paymentEn;
	}

	public void setPaymentEn(String paymentEn) {
		this.paymentEn = paymentEn;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public boolean getSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
