/*
 * Reply that adds the cart's total item count to the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 购物车商品总数
 */
public class ResultTotalNum extends ResultBase {

	private int total; // 商品总数

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
