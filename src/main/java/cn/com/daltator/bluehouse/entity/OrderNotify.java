package cn.com.daltator.bluehouse.entity;

public class OrderNotify {
	
	
	/**
	 * The field name keeps the response's underscore form.
	 */
	private String return_code;

	/**
	 * @return return_code
	 */
	public String getReturn_code() {
		return return_code;
	}

	/**
	 * @param return_code the return_code to set
	 */
	public void setReturn_code(String return_code) {
		this.return_code = return_code;
	}
}
