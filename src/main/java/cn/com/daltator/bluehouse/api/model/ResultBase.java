/*
 * Status fields shared by every server reply; subclasses add their payloads. The handlers shown
 * parse a reply as this class first and read the payload only when responseCode is 0.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 服务器返回结果的基类
 */
public class ResultBase {

	/**
	 * 是否成功，直接读写字段
	 */
	public boolean isSuccess;
	private int responseCode; // 返回码（0:成功 2301:登录已过期）
	private String responseMsg; // 返回信息

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}
}
