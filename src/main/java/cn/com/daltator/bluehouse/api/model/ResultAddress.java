/*
 * Server reply that carries the user's address list on top of the status fields inherited from
 * ResultBase.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 收货地址列表
 */
public class ResultAddress extends ResultBase {

	private List<Address> addressList;

	public List<Address> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<Address> addressList) {
		this.addressList = addressList;
	}
}
