/*
 * Holds one promotion coupon as sent by the server, with its code, validity window, face value and
 * optional gift; being Serializable lets it travel in an Intent or Bundle.
 */
package cn.com.daltator.bluehouse.api.model;

import java.io.Serializable;

/**
 * 活动优惠券
 */
public class ActivityCoupon implements Serializable {

	private String actCode; // 专享码
	private String couponName; // 优惠券名称
	private String type; // 优惠券类型
	/**
	 * Epoch milliseconds; the value stays 0 when the server leaves the field out.
	 */
	private long startDate; // 开始时间（毫秒）
	private long endDate; // 结束时间（毫秒）
	/**
	 * Integer fen, so 500 is 5.00 yuan; convert before display.
	 */
	private int denomination; // 面额，以分为单位
	/**
	 * giftName and num describe a gift attached to the coupon, separate from its money value.
	 */
	private String giftName; // 礼品名称
	private int num; // 礼品数量
	private String direction; // 使用说明

	public String getActCode() {
		return actCode;
	}

	public void setActCode(String actCode) {
		this.actCode = actCode;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public int getDenomination() {
		return denomination;
	}

	public void setDenomination(int denomination) {
		this.denomination = denomination;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}
