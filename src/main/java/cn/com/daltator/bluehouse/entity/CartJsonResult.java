/*
 * Returns the user's cart lines as CartItem entries, with the total kept as a String, plus the
 * BaseAPIResult fields.
 */
package cn.com.daltator.bluehouse.entity;

import cn.com.daltator.bluehouse.api.model.CartItem;

import java.util.List;

/**
 * 购物车Json请求结果类
 */
public class CartJsonResult extends BaseAPIResult {
	public List<CartItem>itemList;
	public String total;
	
}
