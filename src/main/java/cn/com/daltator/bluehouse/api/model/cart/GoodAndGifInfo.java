/*
 * One row of a list that mixes goods and gifts. The info field keeps the source object, while
 * content, imgUrl, num and the two prices are copied out for display. BaseGoodAndGif is an empty
 * marker interface, so info can hold an OrderItem or any other class that implements it, and
 * buyItem tells goods apart from gifts.
 */
package cn.com.daltator.bluehouse.api.model.cart;

/**
 * 商品和赠品合并在一个列表中显示时的一行
 */
public class GoodAndGifInfo {

	/**
	 * 商品和赠品的共同类型
	 */
	public interface BaseGoodAndGif {
	}

	private BaseGoodAndGif info; // 原始数据（商品或赠品）
	private String content; // 名称
	private String imgUrl; // 图片地址
	private int num; // 数量
	/**
	 * Left at 0 on gift rows, since only goods carry prices.
	 */
	private int marketPrice; // 市场价，以分为单位（只有商品）
	private int memberPrice; // 会员价，以分为单位（只有商品）
	private boolean buyItem; // 是否商品（false为赠品）
	private boolean last; // 是否显示分隔线
	/**
	 * The source type is a String, not an int, so compare it with "0" or "1" as text.
	 */
	private String sourceType; // 赠品来源类型 (0:商品赠品  1:活动赠品)

	public BaseGoodAndGif getInfo() {
		return info;
	}

	public void setInfo(BaseGoodAndGif info) {
		this.info = info;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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

	public boolean isBuyItem() {
		return buyItem;
	}

	public void setBuyItem(boolean buyItem) {
		this.buyItem = buyItem;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
