package cn.com.daltator.bluehouse.api.model;

/***
 * 优惠券类型
 *
 */
public enum CouponType{
	/**折扣券*/
	on_discount,
	/**现金券*/
	on_gift,	
	/**礼品券*/
	off_gift;
}
