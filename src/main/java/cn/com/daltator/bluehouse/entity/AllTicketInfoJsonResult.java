/*
 * Carries the purchasable card types and a total, kept as a String, on top of BaseAPIResult. Each
 * Ticket gives a card's value type, its market price and company price, a bonus amount and an
 * introduction. Both lists and the total are null until filled.
 */
package cn.com.daltator.bluehouse.entity;

import java.util.List;

public class AllTicketInfoJsonResult extends BaseAPIResult{
	
	public List<Ticket> itemList;
	public String total;
	
	/**
	 * Ticket is an inner class, not a static one, so every instance needs an enclosing
	 * AllTicketInfoJsonResult. Its prices are doubles, so sums and equality checks are subject to
	 * binary rounding.
	 */
	public class Ticket{
		private String cardType; // 卡价值类型
		private double marketPrice; // 市场价
		private double price; // 企业价
		private double giftMoney; // 赠送金额
		private String introduction; // 简介
		public String getCardType() {
			return cardType;
		}
		public void setCardType(String cardType) {
			this.cardType = cardType;
		}
		public double getMarketPrice() {
			return marketPrice;
		}
		public void setMarketPrice(double marketPrice) {
			this.marketPrice = marketPrice;
		}
		public double getPrice() {
			return price;
		}
		public void setPrice(double price) {
			this.price = price;
		}
		public double getGiftMoney() {
			return giftMoney;
		}
		public void setGiftMoney(double giftMoney) {
			this.giftMoney = giftMoney;
		}
		public String getIntroduction() {
			return introduction;
		}
		public void setIntroduction(String introduction) {
			this.introduction = introduction;
		}

	}
}
