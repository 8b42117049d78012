/*
 * Server reply that carries the list of product categories along with the ResultBase status
 * fields.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 商品分类列表
 */
public class ResultCategory extends ResultBase {

	private List<Category> categorys;

	public List<Category> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<Category> categorys) {
		this.categorys = categorys;
	}
}
