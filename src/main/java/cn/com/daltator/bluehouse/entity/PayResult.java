/*
 * Splits an Alipay result string on semicolons and keeps the values of the resultStatus and result
 * parts; other parts are ignored, and a null input leaves both fields null.
 */
package cn.com.daltator.bluehouse.entity;

/**
 * 支付宝支付结果，原始格式如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus; // 结果码（9000:成功 8000:处理中 6001:取消 6002:网络错误）
	private String result; // 结果信息

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result". For example,
			// resultStatus={9000} goes to getValue with key resultStatus and yields 9000.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * 取出 key={value} 中的 value
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// lastIndexOf lets the value itself contain braces. A missing closing brace (-1), or one
		// before the prefix ends, returns null.
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
