/*
 * Holds one goods line of an order: its id, name, picture, quantity, market and member prices in
 * cents, and a state string. It implements the empty marker interface BaseGoodAndGif, so an order
 * item can be stored as the info of a GoodAndGifInfo row, where goods and gifts share one list.
 */
package cn.com.daltator.bluehouse.api.model;

import cn.com.daltator.bluehouse.api.model.cart.GoodAndGifInfo;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class OrderItem implements Serializable, GoodAndGifInfo.BaseGoodAndGif {

	private String itemId; // 商品ID
	private String itemName; // 商品名称
	private ImageUrl itemPic; // 商品图片
	/**
	 * The setter stores any int, so nothing here keeps the quantity positive.
	 */
	private int num; // 数量
	private int marketPrice; // 市场价，以分为单位
	private int memberPrice; // 会员价，以分为单位
	private String state; // 商品状态

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public ImageUrl getItemPic() {
		return itemPic;
	}

	public void setItemPic(ImageUrl itemPic) {
		this.itemPic = itemPic;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(int marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(int memberPrice) {
		this.memberPrice = memberPrice;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
