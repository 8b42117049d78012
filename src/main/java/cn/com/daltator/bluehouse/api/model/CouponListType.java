package cn.com.daltator.bluehouse.api.model;

/***
 * 优惠券列表的类型 0-线上 1-线下 2-客服
 * 
 */
public enum CouponListType {
	/**线上券*/
	online,
	/**线下券*/
	offline,
	/**客服券*/
	service;
}
