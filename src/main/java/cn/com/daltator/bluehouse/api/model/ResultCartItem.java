/*
 * Cart query response on top of ResultBase: a product count, the cart items, and price totals as
 * ints.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 购物车中查询结果
 */

public class ResultCartItem extends ResultBase {
	private int total; // 商品总数
	private List<CartItem> buyItems; // 商品
	/**
	 * Kept in fen, the smallest currency unit: a value of 1999 stands for 19.99 yuan.
	 */
	private int totalMemberPrice; // 商品总金额，以分为单位
	private int totalMarketPrice; // 商品总金额，以分为单位
	private int totalPrice; // 商品总金额，以分为单位
	/**
	 * Discount granted once the total passes a threshold; the threshold itself is not carried in
	 * this response.
	 */
	private int discountFee; // 当总价格大于限定的额度而赠送的优惠金额

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<CartItem> getBuyItems() {
		return buyItems;
	}

	public void setBuyItems(List<CartItem> buyItems) {
		this.buyItems = buyItems;
	}

	public int getTotalMemberPrice() {
		return totalMemberPrice;
	}

	public void setTotalMemberPrice(int totalMemberPrice) {
		this.totalMemberPrice = totalMemberPrice;
	}

	public int getTotalMarketPrice() {
		return totalMarketPrice;
	}

	public void setTotalMarketPrice(int totalMarketPrice) {
		this.totalMarketPrice = totalMarketPrice;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getDiscountFee() {
		return discountFee;
	}

	public void setDiscountFee(int discountFee) {
		this.discountFee = discountFee;
	}
}
