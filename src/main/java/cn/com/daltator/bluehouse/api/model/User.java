/*
 * Holds a user profile: nickname, mobile number, avatar image, real name, sex, and birthday in
 * milliseconds. The address is split into province, city, county, street and village levels, each
 * with an id and a name, plus a detailed address line. All fields use plain getters and setters
 * with no checks.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 用户信息
 */
public class User {

	private String nickName; // 昵称
	private String mobile; // 手机号
	private ImageUrl imageVo; // 头像
	private String realName; // 真实姓名
	/**
	 * Sex is a free string, and no set of allowed values is checked.
	 */
	private String sex; // 性别
	/**
	 * The field and its accessors are spelled brithday. Bean-style mapping derives the property
	 * name from the accessors, so renaming them would change the key that is read and written.
	 */
	private long brithday; // 生日（毫秒）
	/**
	 * Each region level pairs an id with a name. AddressInfoNewActivity uses the same five levels,
	 * in the same order, in its region arrays.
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public ImageUrl getImageVo() {
		return imageVo;
	}

	public void setImageVo(ImageUrl imageVo) {
		this.imageVo = imageVo;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public long getBrithday() {
		return brithday;
	}

	public void setBrithday(long brithday) {
		this.brithday = brithday;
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
}
