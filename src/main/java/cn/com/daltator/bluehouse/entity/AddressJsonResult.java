/*
 * Holds a list of addresses from the server, with the total kept as a String, next to the
 * BaseAPIResult fields.
 */
package cn.com.daltator.bluehouse.entity;

import java.util.List;

public class AddressJsonResult extends BaseAPIResult {
	public String total;
	public List<AddressItem>itemList;

}
