/*
 * Product list response carrying itemInfoList, a list of Product entries.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 商品列表
 */
public class ResultProduct extends ResultBase {
	private List<Product> itemInfoList;

	public List<Product> getItemInfoList() {
		return itemInfoList;
	}

	public void setItemInfoList(List<Product> itemInfoList) {
		this.itemInfoList = itemInfoList;
	}
}
