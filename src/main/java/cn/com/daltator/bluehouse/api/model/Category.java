/*
 * Pairs a category id with its display name; neither field is checked.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 商品分类
 */
public class Category {

	private String cid; // 分类ID
	private String name; // 分类名称

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
