package cn.com.daltator.bluehouse.api.model;

/***
 * 优惠券状态
 *
 */
public enum CouponState{
	/**活动可用，记录可用*/
	USABLE,	 
	/**活动可用，记录已使用*/	
	USING,
	/**活动不可用，记录已使用*/
	USED,			
	/**活动不可用，记录未使用*/
	EXPIRED;
}
