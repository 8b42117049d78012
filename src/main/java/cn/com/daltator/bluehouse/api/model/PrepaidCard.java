/*
 * Describes one prepaid card for sale: its type, selling price, face value, extra gift amount and
 * introduction text, with plain accessors.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 预付卡
 */
public class PrepaidCard {

	private String cardType; // 卡类型
	private int price; // 售价，以分为单位
	/**
	 * Unlike price and giftMoney, the face value is a String, so it has to be parsed before any
	 * arithmetic with the other amounts.
	 */
	private String marketPrice; // 面值，以分为单位
	private int giftMoney; // 赠送金额，以分为单位
	private String introduction; // 简介

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(int giftMoney) {
		this.giftMoney = giftMoney;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
