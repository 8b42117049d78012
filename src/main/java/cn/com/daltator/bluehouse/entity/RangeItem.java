/*
 * An item in an activity, with required and selected flags, a quantity, and member and market
 * prices. Unlike the model classes, the prices here are doubles with no unit stated.
 */
package cn.com.daltator.bluehouse.entity;

/**
 * 活动商品
 */
public class RangeItem {

	private boolean isRequired; // 是否必选
	private boolean select; // 是否选中
	private int num; // 数量
	private double memberPrice; // 会员价
	private double marketPrice; // 市场价

	/**
	 * The getter is named getIsRequired to match the isRequired field, not isRequired.
	 */
	public boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(double memberPrice) {
		this.memberPrice = memberPrice;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}
}
