/*
 * Server reply that carries the products of one category along with the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 分类下的商品列表
 */
public class ResultCategoryProduct extends ResultBase {

	private List<CategoryProduct> items;

	public List<CategoryProduct> getItems() {
		return items;
	}

	public void setItems(List<CategoryProduct> items) {
		this.items = items;
	}
}
