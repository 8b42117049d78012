package cn.com.daltator.bluehouse.api.model;

/**
 * 扫描二维码的类型
 */
public enum QrcodeType {
	/**
	 * The kind of a scanned QR code.
	 */
	BM_ANGEL, // 返回的二维码类型
	HTTP, // http类型
	TEXT; // 文本类型
}
