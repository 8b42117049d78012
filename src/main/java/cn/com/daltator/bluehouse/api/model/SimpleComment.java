/*
 * A product review to submit: the product id, the review text and a star rating.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 提交的商品评论
 */
public class SimpleComment {

	private String itemId; // 商品ID
	private String content; // 评论内容
	/**
	 * The setter stores any int; no range is checked here.
	 */
	private int star; // 评分

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}
}
