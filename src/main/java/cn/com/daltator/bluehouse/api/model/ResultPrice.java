/*
 * Price-check response for an order, holding the item and gift lists alongside totals, the coupon
 * discount, postage and the amount due, all as ints. It implements Serializable, so every field
 * type it holds must be serializable too for writing it out to succeed.
 */
package cn.com.daltator.bluehouse.api.model;

import cn.com.daltator.bluehouse.api.model.cart.GiftItem;

import java.io.Serializable;
import java.util.List;

/**
 * 价格查询结果
 */

public class ResultPrice extends ResultBase implements Serializable {
	/**
	 * Whether the order meets an activity's condition, read through getIsMutex.
	 */
	private boolean isMutex; // 是否满足活动
	/**
	 * In fen: a value of 2500 stands for 25.00 yuan.
	 */
	private int totalPrice; // 商品总金额，以分为单位
	private int totalMemberPrice; // 商品总金额，以分为单位
	private int totalMarketPrice; // 商品总金额，以分为单位
	/**
	 * Amount due as sent by the server; nothing in this class derives it from the totals,
	 * discounts or postage.
	 */
	private int shouldPay; // 应付金额
	private int discountFee; // 当总价格大于限定的额度而赠送的优惠金额
	private int couponDiscount; // 优惠券金额
	private int postFee; // 运费
	private List<BuyItem> buyItems; // 订单中的商品
	private List<GiftItem> gifts; // 赠送礼品

	public int getShouldPay() {
		return shouldPay;
	}

	public void setShouldPay(int shouldPay) {
		this.shouldPay = shouldPay;
	}

	public int getCouponDiscount() {
		return couponDiscount;
	}

	public void setCouponDiscount(int couponDiscount) {
		this.couponDiscount = couponDiscount;
	}

	public int getPostFee() {
		return postFee;
	}

	public void setPostFee(int postFee) {
		this.postFee = postFee;
	}

	public boolean getIsMutex() {
		return isMutex;
	}

	public void setIsMutex(boolean isMutex) {
		this.isMutex = isMutex;
	}

	public List<BuyItem> getBuyItems() {
		return buyItems;
	}

	public void setBuyItems(List<BuyItem> buyItems) {
		this.buyItems = buyItems;
	}

	public List<GiftItem> getGifts() {
		return gifts;
	}

	public void setGifts(List<GiftItem> gifts) {
		this.gifts = gifts;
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
