/*
 * Pairs a recommended product's id with its recommendation image, using plain accessors; either
 * field may be left null.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 推荐商品
 */
public class Recomment {

	private String itemId; // 商品ID
	private ImageUrl rePicUrlInfo; // 推荐图片

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public ImageUrl getRePicUrlInfo() {
		return rePicUrlInfo;
	}

	public void setRePicUrlInfo(ImageUrl rePicUrlInfo) {
		this.rePicUrlInfo = rePicUrlInfo;
	}
}
