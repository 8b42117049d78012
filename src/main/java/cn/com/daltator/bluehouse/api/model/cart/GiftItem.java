/*
 * Describes one gift attached to a cart entry: its SKU, name, quantity, source and picture.
 * Because it implements GoodAndGifInfo.BaseGoodAndGif, it can stand wherever that type is
 * expected.
 */
package cn.com.daltator.bluehouse.api.model.cart;

import java.io.Serializable;

public class GiftItem implements Serializable, GoodAndGifInfo.BaseGoodAndGif{
	
	private String giftSku; // 赠品skuid",     
	private String giftName; // 赠品名称",     
	/**
	 * The quantity is held as a String, so a caller must parse it before doing any arithmetic, and
	 * a non-numeric value is not rejected here.
	 */
	private String giftNum; // 赠品数量",     
	/**
	 * The codes 0 and 1 come from the note only; this setter and getter pass any string through
	 * unchecked.
	 */
	private String sourceType; // 赠品来源类型 (0:商品赠品  1:活动赠品)",
	private ImageVo giftPic;
	
	public String getGiftSku() {
		return giftSku;
	}
	
	public void setGiftSku(String giftSku) {
		this.giftSku = giftSku;
	}
	
	public String getGiftName() {
		return giftName;
	}
	
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	
	public String getGiftNum() {
		return giftNum;
	}
	
	public void setGiftNum(String giftNum) {
		this.giftNum = giftNum;
	}
	
	public String getSourceType() {
		return sourceType;
	}
	
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public ImageVo getGiftPic() {
		return giftPic;
	}
	public void setGiftPic(ImageVo giftPic) {
		this.giftPic = giftPic;
	}
	
}
