/*
 * Carries the WeChat Pay prepayment fields: the prepay id, nonce, timestamp, signature and two
 * status codes. The timestamp is kept as a String. The accessors keep the underscore spelling, so
 * bean-style mapping uses prepay_id, result_code and return_code as property names, and renaming
 * them would change those keys.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 微信支付信息
 */
public class WXPayInfo {

	private String prepay_id; // 预支付ID
	private String nonceStr; // 随机串
	private String timeStamp; // 时间戳
	private String sign; // 签名
	private String result_code; // 业务结果
	private String return_code; // 返回状态码

	public String getPrepay_id() {
		return prepay_id;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getReturn_code() {
		return return_code;
	}

	public void setReturn_code(String return_code) {
		this.return_code = return_code;
	}
}
