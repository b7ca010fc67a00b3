/*
 * Serializable bean for one address of a user, linked by userId. It holds an address type,
 * province, city and district, each as an id beside its name, plus the street address, postcode
 * and map coordinates. Each id and its name are set separately, so nothing keeps them in step.
 */
package com.lordedex.hwa.user;

import java.io.Serializable;

/**
 * 用户联系地址
 */
public class UserAddress implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 用户ID
	 */
	private int userId;
	/**
	 * 地址类型ID
	 */
	private int typeId;
	/**
	 * 地址类型名称
	 */
	private String typeName;
	/**
	 * 省份ID
	 */
	private int provinceId;
	/**
	 * 省份名称
	 */
	private String provinceName;
	/**
	 * 城市ID
	 */
	private int cityId;
	/**
	 * 城市名称
	 */
	private String cityName;
	/**
	 * 区县ID
	 */
	private int districtId;
	/**
	 * 区县名称
	 */
	private String districtName;
	/**
	 * 详细地址
	 */
	private String address;
	/**
	 * 邮政编码
	 */
	private String postcode;
	/**
	 * 经度
	 */
	private double longitude;
	/**
	 * 纬度
	 */
	private double latitude;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	/**
	 * The id fields are primitive ints, so an unset province, city or district reads 0.
	 */
	public int getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public int getDistrictId() {
		return districtId;
	}
	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * The postcode is stored as text, so leading zeros are kept.
	 */
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	/**
	 * Longitude and latitude are primitive doubles, so an unset coordinate reads 0.0 and cannot be
	 * told apart from a real zero.
	 */
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
