/*
 * Response for claiming home-page coupons, adding the claimed activity coupon list to the
 * ResultBase fields.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 领取首页优惠券返回的结果
 */
public class ResultActivityCoupon extends ResultBase {
	private List<ActivityCoupon> actCoupons;// 活动券列表

	public List<ActivityCoupon> getActCoupons() {
		return actCoupons;
	}

	public void setActCoupons(List<ActivityCoupon> actCoupons) {
		this.actCoupons = actCoupons;
	}
}
