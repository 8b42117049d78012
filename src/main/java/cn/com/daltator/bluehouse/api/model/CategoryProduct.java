/*
 * Summary of a product in a category list: id, name, member price and image, without market price
 * or quantity.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 分类下的商品
 */
public class CategoryProduct {

	private String itemId; // 商品ID
	private String itemName; // 商品名称
	/**
	 * Integer fen, so 2500 is 25.00 yuan.
	 */
	private int memberPrice; // 会员价，以分为单位
	/**
	 * The image record carries width and height together with the URL.
	 */
	private ImageUrl imageVo; // 商品图片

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

	public int getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(int memberPrice) {
		this.memberPrice = memberPrice;
	}

	public ImageUrl getImageVo() {
		return imageVo;
	}

	public void setImageVo(ImageUrl imageVo) {
		this.imageVo = imageVo;
	}
}
