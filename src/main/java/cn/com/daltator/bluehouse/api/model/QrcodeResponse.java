/*
 * Holds the binding details returned when a QR code is scanned: a code, the warehouse code and
 * name, and a binding state. ResultCode.Result carries one of these for the BM_ANGEL type.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 扫描二维码返回的绑定信息
 */
public class QrcodeResponse {

	private String moonhomeCode;
	private String inventoryCode; // 仓库编码
	private String inventoryName; // 仓库名称
	/**
	 * The state is kept as a raw String, and nothing here restricts it to the two listed values.
	 */
	private String state; // 绑定状态（newBinding/oldBinding）

	public String getMoonhomeCode() {
		return moonhomeCode;
	}

	public void setMoonhomeCode(String moonhomeCode) {
		this.moonhomeCode = moonhomeCode;
	}

	public String getInventoryCode() {
		return inventoryCode;
	}

	public void setInventoryCode(String inventoryCode) {
		this.inventoryCode = inventoryCode;
	}

	public String getInventoryName() {
		return inventoryName;
	}

	public void setInventoryName(String inventoryName) {
		this.inventoryName = inventoryName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
