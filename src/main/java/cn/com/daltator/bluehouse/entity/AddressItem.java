/*
 * Represents one delivery address. The getters for province, city, district and street do not read
 * the fields of those names. Instead they, and getRegionId, split the comma-separated regionId,
 * and only a split into exactly five parts lets them return a single part. getAddressDetail joins
 * the region name with the street address.
 */
package cn.com.daltator.bluehouse.entity;

import java.io.Serializable;

/**
 * 收货地址信息类
 */
public class AddressItem implements Serializable {
	private String address; //用户地址(详细地址)
	private String addressDetail;
	private String cityId;
 	private String createBy; //创建人
 	private String createDate; //创建时间
	private String districtId;
 	private String lastUpdateBy; //修改人"
 	private String lastUpdateDate; //修改时间"
 	private String mobile; //用户手机
	private String provinceId;
 	private String regionid; //第三级id（下期接口格式统一在修改）"
 	private String regionname; //用户地址，省 市 县
 	private String state; //状态(0:删除，1:可用)"
 	private String streetId; //第四级id（下期接口格式统一在修改）" 
 	private int id; //主键ID"
 	private int isdefault; //是否是默认地址([0为非默认,1为默认])"
 	private int userid; //用户ID"
 	private String username; //用户名称"
 	private String regionId;
	/**
	 * Returns part 0 of regionId, so "1,2,3,4,5" gives "1". A null or empty regionId gives null,
	 * and so does any other part count. String.split drops trailing empty parts, so "1,2,3,4,"
	 * splits into four parts and also gives null.
	 */
	public String getProvinceId() {
		if(regionId != null && !"".equals(regionId)){
			String[] str = regionId.split(",");
			if(str.length==5){
				return str[0];
			}else{
				return  null;
			}
		}
		return null;
	}

	/**
	 * Follows the same five-part rule and returns part 1, so "1,2,3,4,5" gives "2"; anything else
	 * gives null.
	 */
	public String getCityId() {
		if(regionId != null && !"".equals(regionId)){
			String[] str = regionId.split(",");
			if(str.length==5){
				return str[1];
			}else{
				return  null;
			}
		}
		return null;
	}

	/**
	 * Follows the same five-part rule and returns part 2, so "1,2,3,4,5" gives "3".
	 */
	public String getDistrictId() {
		if(regionId != null && !"".equals(regionId)){
			String[] str = regionId.split(",");
			if(str.length==5){
				return str[2];
			}else{
				return  null;
			}
		}
		return null;
	}
	/**
	 * Follows the same five-part rule and returns part 3, so "1,2,3,4,5" gives "4".
	 */
	public String getStreetId() {
		if(regionId != null && !"".equals(regionId)){
			String[] str = regionId.split(",");
			if(str.length==5){
				return str[3];
			}else{
				return  null;
			}
		}
		return null;
	}
	/**
	 * Unlike the other region getters, it falls back to the whole regionId, including null or
	 * empty as they are, when the split is not five parts. So "1,2,3,4,5" gives "5", while "1,2"
	 * gives "1,2".
	 */
	public String getRegionId() {
		if(regionId != null && !"".equals(regionId)){
			String[] str = regionId.split(",");
			if(str.length==5){
				return str[4];
			}else{
				return  regionId;
			}
		}
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

 	/**
 	 * Concatenates with no separator and treats a null part as empty: regionname "A B C" with
 	 * address "D" gives "A B CD", and two nulls give an empty string.
 	 */
 	public String getAddressDetail() {
		StringBuffer sb = new StringBuffer();
		sb.append(regionname==null? "":regionname);
		sb.append(address==null? "":address);
		return sb.toString();
	}

 	/**
 	 * Returns the raw int flag, which per the field note is 1 for the default address and 0
 	 * otherwise.
 	 */
 	public int isdefault(){
 		return isdefault;
 	}
 	/**
 	 * Writes the same field as setIsdefault, so either setter has the same effect.
 	 */
 	public void setDefault(int isDefault){
 		this.isdefault=isDefault;
 	}

	public String getMobile() {
		return mobile;
	}
	
	public String getUsername(){
		return username;
	}
		
	public String getAddress(){
		return address;
	}

	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}
}
