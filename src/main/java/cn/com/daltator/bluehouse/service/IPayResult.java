/*
 * Callback through which PayService reports a payment's success or failure for each payment mode.
 */
package cn.com.daltator.bluehouse.service;

/** 保存各种支付方式支付成功后的回调接口 */
public interface IPayResult {

	void payFailed(String payMode, String msg);

	void paySuccess(String payMode);
}
