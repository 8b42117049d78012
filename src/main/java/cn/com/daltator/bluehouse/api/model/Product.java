/*
 * Carries a product's detail data: its name, member and market prices in cents, a shipping flag,
 * and two image lists, one for detail images and one for the carousel.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 商品详情
 */
public class Product {

	private String itemName; // 商品名称
	private int memberPrice; // 会员价，以分为单位
	private int marketPrice; // 市场价，以分为单位
	/**
	 * Only 0 is documented, meaning not free shipping. The field is a plain int, and no other
	 * value is checked here.
	 */
	private int isShiiping; // 是否包邮（0:不包邮）
	/**
	 * The setters store the given list reference as is, and a null list stays null.
	 */
	private List<ImageUrl> artImgUrls; // 详情图片
	private List<ImageUrl> introImgUrlsInfo; // 轮播图片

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

	public int getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(int marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getIsShiiping() {
		return isShiiping;
	}

	public void setIsShiiping(int isShiiping) {
		this.isShiiping = isShiiping;
	}

	public List<ImageUrl> getArtImgUrls() {
		return artImgUrls;
	}

	public void setArtImgUrls(List<ImageUrl> artImgUrls) {
		this.artImgUrls = artImgUrls;
	}

	public List<ImageUrl> getIntroImgUrlsInfo() {
		return introImgUrlsInfo;
	}

	public void setIntroImgUrlsInfo(List<ImageUrl> introImgUrlsInfo) {
		this.introImgUrlsInfo = introImgUrlsInfo;
	}
}
