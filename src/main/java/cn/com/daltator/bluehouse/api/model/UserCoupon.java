/*
 * Describes one coupon the user holds: its code, name and type, two pairs of millisecond times, a
 * face amount in cents, an optional gift with a count, usage notes, a CouponState and a selection
 * flag. The class is Serializable, so Java serialization also needs every non-transient field type
 * it holds, CouponState included, to be serializable.
 */
package cn.com.daltator.bluehouse.api.model;

import java.io.Serializable;

/**
 * 用户的优惠券
 */
public class UserCoupon implements Serializable {

	private String couponCode; // 优惠券码
	private String couponName; // 优惠券名称
	private String type; // 优惠券类型
	private long startTime; // 开始时间（毫秒）
	private long endTime; // 结束时间（毫秒）
	/**
	 * These are separate from startTime and endTime, and this class does not relate the two pairs
	 * to each other.
	 */
	private long startDate; // 活动开始时间
	private long endDate; // 活动结束时间
	private int denomination; // 面额，以分为单位
	private String giftName; // 礼品名称
	private int num; // 礼品数量
	private String direction; // 使用说明
	private CouponState state; // 优惠券状态
	/**
	 * Selection flag that the caller sets; it starts as false, and nothing here resets it.
	 */
	private boolean select; // 是否选中

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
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

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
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

	public CouponState getState() {
		return state;
	}

	public void setState(CouponState state) {
		this.state = state;
	}

	public boolean getSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
