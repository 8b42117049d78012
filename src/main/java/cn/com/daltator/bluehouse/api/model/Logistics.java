/*
 * One shipment tracking entry: message, time and status, all kept as server strings.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 物流记录
 */
public class Logistics {

	private String deliveryMessage; // 物流信息
	/**
	 * The time is a string, unlike the millisecond longs used in orders, so it is not parsed here.
	 */
	private String time; // 时间
	private String status; // 状态

	public String getDeliveryMessage() {
		return deliveryMessage;
	}

	public void setDeliveryMessage(String deliveryMessage) {
		this.deliveryMessage = deliveryMessage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
