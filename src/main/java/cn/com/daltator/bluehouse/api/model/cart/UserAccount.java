/*
 * Holds a user's stored-value balance as an int and a flag saying whether the user has a prepaid
 * balance; both fields default to 0 and false until set.
 */
package cn.com.daltator.bluehouse.api.model.cart;

import java.io.Serializable;

public class UserAccount implements Serializable {
	

	private int remainMoney; // 储值余额
	private boolean hasPrepaid; // 是否有预储值
	public int getRemainMoney() {
		return remainMoney;
	}
	public void setRemainMoney(int remainMoney) {
		this.remainMoney = remainMoney;
	}
	public boolean getHasPrepaid() {
		return hasPrepaid;
	}
	public void setHasPrepaid(boolean hasPrepaid) {
		this.hasPrepaid = hasPrepaid;
	}
	
	
}
