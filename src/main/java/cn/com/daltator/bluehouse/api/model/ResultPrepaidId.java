/*
 * Response carrying the pre-recharge order number as a string.
 */
package cn.com.daltator.bluehouse.api.model;

public class ResultPrepaidId extends ResultBase {
	private String prepaidOId; // 预充值单号

	public String getPrepaidOId() {
		return prepaidOId;
	}

	public void setPrepaidOId(String prepaidOId) {
		this.prepaidOId = prepaidOId;
	}
}
