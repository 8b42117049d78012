/*
 * Settlement reply for the cart. It extends ResultPrice, so it carries whatever fields that class
 * holds, plus the user's account, the usable payment methods and the default delivery address.
 */
package cn.com.daltator.bluehouse.api.model.cart;

import cn.com.daltator.bluehouse.api.model.Address;
import cn.com.daltator.bluehouse.api.model.Payment;
import cn.com.daltator.bluehouse.api.model.ResultPrice;

import java.util.List;

/**
 * 购物车结算结果
 */
public class ResultCartSettle extends ResultPrice {

	private UserAccount userAccount; // 用户账户
	private List<Payment> paymentList; // 支付方式
	/**
	 * Stored as given; a reply without an address leaves it null.
	 */
	private Address defaultAddress; // 默认收货地址

	public UserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	public List<Payment> getPaymentList() {
		return paymentList;
	}

	public void setPaymentList(List<Payment> paymentList) {
		this.paymentList = paymentList;
	}

	public Address getDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(Address defaultAddress) {
		this.defaultAddress = defaultAddress;
	}
}
