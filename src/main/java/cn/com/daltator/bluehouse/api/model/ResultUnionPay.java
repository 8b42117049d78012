/*
 * Reply that adds a UnionPay transaction number to the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 银联支付信息
 */
public class ResultUnionPay extends ResultBase {

	private String tn; // 银联交易流水号

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}
}
