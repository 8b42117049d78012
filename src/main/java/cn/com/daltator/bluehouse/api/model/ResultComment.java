/*
 * One page of product comments from the server, plus the total page count for paging.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 商品评论
 */
public class ResultComment extends ResultBase {
	private List<Comment> itemCommentList;
	/**
	 * Total pages, the upper bound for page requests.
	 */
	private int pageCount;// 总页数

	public List<Comment> getItemCommentList() {
		return itemCommentList;
	}

	public void setItemCommentList(List<Comment> itemCommentList) {
		this.itemCommentList = itemCommentList;
	}

	public int getPageCount() {

		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
