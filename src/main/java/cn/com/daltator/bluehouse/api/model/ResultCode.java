/*
 * Reply to a scanned QR code. The type says what was found, and the nested Result holds the
 * matching payload. Which field of Result to read follows from the type: qrcodeResponse for
 * BM_ANGEL, url for HTTP, and text for TEXT.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 扫描二维码的处理结果
 */
public class ResultCode extends ResultBase {

	private String type; // 二维码类型（BM_ANGEL/HTTP/TEXT）
	private Result result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * 按类型取用其中一项
	 */
	public static class Result {
		private QrcodeResponse qrcodeResponse; // BM_ANGEL
		private String url; // HTTP
		private String text; // TEXT

		public QrcodeResponse getQrcodeResponse() {
			return qrcodeResponse;
		}

		public void setQrcodeResponse(QrcodeResponse qrcodeResponse) {
			this.qrcodeResponse = qrcodeResponse;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
