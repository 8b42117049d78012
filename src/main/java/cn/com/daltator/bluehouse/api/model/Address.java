/*
 * Carries one delivery address as a Serializable bean of strings plus one int flag, so it can be
 * passed between screens in an Intent. The region is split into five levels, province, city,
 * county, street and village, each stored as an id paired with its display name. Ids and names are
 * set independently, so code that changes one must also update the other. The detailed address,
 * postal code and default marker complete the record.
 */
package cn.com.daltator.bluehouse.api.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {

	private String addressId; // 地址ID
	private String receiver; // 收货人
	/**
	 * Mobile and landline numbers are separate fields, and either may be null.
	 */
	private String receiverMobile; // 收货人手机
	private String receiverPhone; // 收货人电话
	/**
	 * Region id for the provinceName below; the same id-then-name pattern repeats for each level.
	 */
	private String provinceId;
	private String provinceName; // 省
	private String cityId;
	private String cityName; // 市
	private String countyId;
	private String countyName; // 县
	private String streetId;
	private String streetName; // 街道
	private String villageId;
	private String villageName; // 村
	private String address; // 详细地址
	private String postCode; // 邮编
	/**
	 * A plain int whose Java default of 0 is neither listed code until it is set.
	 */
	private int isDefault; // 是否默认地址（1:默认 2:非默认）

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyId() {
		return countyId;
	}

	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getStreetId() {
		return streetId;
	}

	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getVillageId() {
		return villageId;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public int getIsDefault() {
		return isDefault;
	}

	/**
	 * Stores the code as given; nothing limits it to 1 or 2.
	 */
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
