/*
 * One product in a purchase, with quantity and prices. It implements BaseGoodAndGif from
 * GoodAndGifInfo, so it can be held wherever that type is expected, and Serializable, so it can be
 * passed in an Intent.
 */
package cn.com.daltator.bluehouse.api.model;

import cn.com.daltator.bluehouse.api.model.cart.GoodAndGifInfo;

import java.io.Serializable;

/**
 * 购买的商品
 */
public class BuyItem implements Serializable, GoodAndGifInfo.BaseGoodAndGif {

	private String itemId; // 商品ID
	/**
	 * Quantity is an int here, unlike the string num in CartItem.
	 */
	private int num; // 数量
	private String itemName; // 商品名称
	private ImageUrl imageVo; // 商品图片
	/**
	 * Both prices are integer fen, so 1990 is 19.90 yuan.
	 */
	private int memberPrice; // 会员价，以分为单位
	private int marketPrice; // 市场价，以分为单位

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public ImageUrl getImageVo() {
		return imageVo;
	}

	public void setImageVo(ImageUrl imageVo) {
		this.imageVo = imageVo;
	}

	public int getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(int memberPrice) {
		this.memberPrice = memberPrice;
	}

	public int getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(int marketPrice) {
		this.marketPrice = marketPrice;
	}
}
