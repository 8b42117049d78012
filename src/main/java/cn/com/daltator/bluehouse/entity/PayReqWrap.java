/*
 * Extends the WeChat SDK PayReq with a flag saying whether this payment is a recharge; the flag is
 * false until setRecharge is called.
 */
package cn.com.daltator.bluehouse.entity;

import com.tencent.mm.sdk.modelpay.PayReq;

public class PayReqWrap extends PayReq {
	private boolean isRecharge;

	public boolean isRecharge() {
		return isRecharge;
	}

	public void setRecharge(boolean isRecharge) {
		this.isRecharge = isRecharge;
	}
}
