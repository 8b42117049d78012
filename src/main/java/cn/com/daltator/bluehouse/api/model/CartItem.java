/*
 * One cart line as sent by the server: product, image, prices in fen, quantity, tick state and an
 * off-shelf flag.
 */
package cn.com.daltator.bluehouse.api.model;

import java.io.Serializable;

/**
 * 购物车中的商品
 */
public class CartItem implements Serializable {

	private String itemId; // 商品ID
	private String itemName; // 商品名称
	private ImageUrl imageVo; // 商品图片
	private int memberPrice; // 会员价，以分为单位
	private int marketPrice; // 市场价，以分为单位
	/**
	 * Quantity arrives as a string, so callers must parse it before doing arithmetic.
	 */
	private String num; // 数量
	/**
	 * The state is compared as a plain string; other values are stored unchanged.
	 */
	private String state; // 状态（tick:勾选 valid:未勾选）
	private int isOff; // 是否已下架（1:已下架）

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

	/**
	 * Returns the raw string, which may be null or non-numeric if the server sends it that way.
	 */
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getIsOff() {
		return isOff;
	}

	public void setIsOff(int isOff) {
		this.isOff = isOff;
	}
}
