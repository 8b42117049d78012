/*
 * Recommended products response, holding a list of Recomment entries in itemRecommentList.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 推荐商品列表
 */
public class ResultRecomment extends ResultBase {
	private List<Recomment> itemRecommentList;

	public List<Recomment> getItemRecommentList() {
		return itemRecommentList;
	}

	public void setItemRecommentList(List<Recomment> itemRecommentList) {
		this.itemRecommentList = itemRecommentList;
	}
}
