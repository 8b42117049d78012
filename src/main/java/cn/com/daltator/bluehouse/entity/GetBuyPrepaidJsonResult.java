/*
 * Returns the ID of the prepaid item, as a String, together with the BaseAPIResult fields.
 */
package cn.com.daltator.bluehouse.entity;

// 卡券中我的预储值返回实体类
public class GetBuyPrepaidJsonResult extends BaseAPIResult {
	public String prepaidOId;// 预储值商品的ID
}
