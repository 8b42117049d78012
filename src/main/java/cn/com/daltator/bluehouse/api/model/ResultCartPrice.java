/*
 * Cart price response carrying only totals, each covering products and gifts together.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 购物车中查询结果
 */

public class ResultCartPrice extends ResultBase {
	/**
	 * In fen: a value of 12800 stands for 128.00 yuan.
	 */
	private int totalMemberPrice; // 商品(包含赠品)总价格，以分为单位
	private int totalMarketPrice; // 商品(包含赠品)市场总价格
	private int totalPrice; // 商品(包含赠品)总价格
	/**
	 * Threshold discount, held apart from the three price totals.
	 */
	private int discountFee; // 当总价格大于限定的额度而赠送的优惠金额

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
