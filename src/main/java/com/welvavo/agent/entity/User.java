/*
 * Mutable holder for the logged-in user's data: id, name, token, zone lists, several ConfigEntity
 * option lists, Ad lists and location fields. Setters store the passed references directly and
 * most getters return them unchanged, so a list read from here is the same object the setter
 * received. getCity and getAreas are the only getters that substitute a value. getCity falls back
 * to DEFAULT_CITY when the stored city is empty. getAreas returns a fresh empty list when areas is
 * null. Unlike Project, this class is not Serializable.
 */
package com.welvavo.agent.entity;

import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户
 */
public class User {
	private String user_id;
	private String user_name;
	private String token;
	private List<Zone> zones;
	
	//配置参数
	private List<ConfigEntity> property_type;
	/**
	 * Each configuration list is stored by reference with no copy, so changes made through a
	 * getter's result are visible to every later reader.
	 */
	private List<ConfigEntity> house_type;
	private List<ConfigEntity> project_price;
	private List<ConfigEntity> peripheral_config;
	private List<ConfigEntity> purchase_purpose;
	private List<ConfigEntity> widespread;
	private List<ConfigEntity> keywords;
	private List<ConfigEntity> distance;
	private List<ConfigEntity> career;
	
	
	private List<Ad> home;

	private List<Ad> mall;
	
	private List<Zone> areas;

	private String province;

	/**
	 * getCity returns this whenever StringUtil.isEmpty reports the stored city as empty.
	 */
	public final static String DEFAULT_CITY = "\u6b66\u6c49\u5e02";

	/**
	 * Within this class no getter applies this constant; getProvince returns the field as stored,
	 * including null.
	 */
	public final static String DEFAULT_PROVINCE = "\u6e56\u5317\u7701";

	private String city;

	private String area;
	
	
	
	/**
	 * Same shape as the other ConfigEntity lists, held and returned by reference.
	 */
	private List<ConfigEntity> total_price;
	
	

	public List<ConfigEntity> getTotal_price() {
		return total_price;
	}

	public void setTotal_price(List<ConfigEntity> total_price) {
		this.total_price = total_price;
	}

	public List<Ad> getHome() {
		return home;
	}

	public void setHome(List<Ad> home) {
		this.home = home;
	}

	public List<Ad> getMall() {
		return mall;
	}

	public void setMall(List<Ad> mall) {
		this.mall = mall;
	}

	public List<Zone> getAreas() {
		// The empty list is created anew on each call and is not stored, so items added to it are
		// lost and areas stays null.
		if(areas == null){
			LogUtil.i("User", "\u533a\u5217\u8868\u4e3a\u7a7a");
			return new ArrayList<Zone>();
		}
		return areas;
	}

	public void setAreas(List<Zone> areas) {
		this.areas = areas;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		// The value read can differ from the value written: after setCity(null), or a value
		// StringUtil.isEmpty treats as empty, this returns DEFAULT_CITY.
		return StringUtil.isEmpty(city) ? DEFAULT_CITY : city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public List<ConfigEntity> getHouse_type() {
		return house_type;
	}

	public void setHouse_type(List<ConfigEntity> house_type) {
		this.house_type = house_type;
	}

	public List<ConfigEntity> getPeripheral_config() {
		return peripheral_config;
	}

	public void setPeripheral_config(List<ConfigEntity> peripheral_config) {
		this.peripheral_config = peripheral_config;
	}

	public List<ConfigEntity> getPurchase_purpose() {
		return purchase_purpose;
	}

	public void setPurchase_purpose(List<ConfigEntity> purchase_purpose) {
		this.purchase_purpose = purchase_purpose;
	}

	public List<ConfigEntity> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<ConfigEntity> keywords) {
		this.keywords = keywords;
	}

	public List<ConfigEntity> getProject_price() {
		return project_price;
	}

	public void setProject_price(List<ConfigEntity> project_price) {
		this.project_price = project_price;
	}

	public List<ConfigEntity> getDistance() {
		return distance;
	}

	public void setDistance(List<ConfigEntity> distance) {
		this.distance = distance;
	}

	public List<ConfigEntity> getWidespread() {
		return widespread;
	}

	public void setWidespread(List<ConfigEntity> widespread) {
		this.widespread = widespread;
	}

	public List<ConfigEntity> getProperty_type() {
		return property_type;
	}

	public void setProperty_type(List<ConfigEntity> property_type) {
		this.property_type = property_type;
	}

	public List<ConfigEntity> getCareer() {
		return career;
	}

	public void setCareer(List<ConfigEntity> career) {
		this.career = career;
	}

	/**
	 * Unlike getAreas, this returns null when zones was never set.
	 */
	public List<Zone> getZones() {
		return zones;
	}
	public void setZones(List<Zone> zones) {
		this.zones = zones;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
