package cn.com.daltator.bluehouse.entity;

/**
 * Unlike most results here, this does not extend BaseAPIResult. It wraps a single result.
 */
public class OrderNofityJsonResult {

	private OrderNotify result;

	/**
	 * @return result
	 */
	public OrderNotify getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(OrderNotify result) {
		this.result = result;
	}


}
