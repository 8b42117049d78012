/*
 * Remaining balance response carrying the balance as a plain int.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 查询剩余余额
 */
public class ResultRemainMoney extends ResultBase {
	private int remainMoney;

	public int getRemainMoney() {
		return remainMoney;
	}

	public void setRemainMoney(int remainMoney) {
		this.remainMoney = remainMoney;
	}
}
