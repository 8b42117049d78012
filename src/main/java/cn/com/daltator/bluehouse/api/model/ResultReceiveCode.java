/*
 * Response wrapping a single ReceiveCode object beside the ResultBase fields.
 */
package cn.com.daltator.bluehouse.api.model;

public class ResultReceiveCode extends ResultBase {
	private ReceiveCode receiveCode;

	public ReceiveCode getReceiveCode() {
		return receiveCode;
	}

	public void setReceiveCode(ReceiveCode receiveCode) {
		this.receiveCode = receiveCode;
	}
}
