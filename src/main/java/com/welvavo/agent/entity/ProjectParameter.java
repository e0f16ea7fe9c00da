/*
 * Serializable value holder for the descriptive parameters of one project, with getters and
 * setters and no other logic. Most values are strings passed through exactly as given. build_area,
 * house_number and parking_space_number are ints, so an unset value reads as 0 rather than null.
 * None of the setters check or convert their input, so whatever the caller supplies is stored as
 * is.
 */
package com.welvavo.agent.entity;

import java.io.Serializable;

/**
 * 楼盘参数
 */
public class ProjectParameter implements Serializable{

	/**
	 * Pins the serialized form; changing it breaks deserialization of instances written earlier.
	 */
	private static final long serialVersionUID = -6642928463965971221L;
	//开发商
	private String developers;
	//物业
	private String property;
	//物业类型
	private String property_type;
	//建筑形式
	private String build_type;
	//建筑面积
	private int build_area;
	//装修情况
	private String decorate;
	//楼栋数
	private int house_number;
	//车位数
	private int parking_space_number;
	//容积率
	private String cubage_rate;
	//物业费
	private String utility_bills;
	//开盘时间
	private String open_time;
	//绿化率
	private String landscaping_rate;
	
	
	
	
	/**
	 * Rates are stored as text, so any formatting the source uses, such as a percent sign, stays
	 * as it is and is never parsed here.
	 */
	public String getLandscaping_rate() {
		return landscaping_rate;
	}
	public void setLandscaping_rate(String landscaping_rate) {
		this.landscaping_rate = landscaping_rate;
	}
	/**
	 * open_time is a plain string; no date parsing or validation happens.
	 */
	public String getOpen_time() {
		return open_time;
	}
	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}
	public String getDevelopers() {
		return developers;
	}
	public void setDevelopers(String developers) {
		this.developers = developers;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getProperty_type() {
		return property_type;
	}
	public void setProperty_type(String property_type) {
		this.property_type = property_type;
	}
	public String getBuild_type() {
		return build_type;
	}
	public void setBuild_type(String build_type) {
		this.build_type = build_type;
	}
	/**
	 * No range check: a negative or zero area is stored and returned as given.
	 */
	public int getBuild_area() {
		return build_area;
	}
	public void setBuild_area(int build_area) {
		this.build_area = build_area;
	}
	public String getDecorate() {
		return decorate;
	}
	public void setDecorate(String decorate) {
		this.decorate = decorate;
	}
	/**
	 * Stays 0 until set, so an unset count and a real count of zero read the same.
	 */
	public int getHouse_number() {
		return house_number;
	}
	public void setHouse_number(int house_number) {
		this.house_number = house_number;
	}
	public int getParking_space_number() {
		return parking_space_number;
	}
	public void setParking_space_number(int parking_space_number) {
		this.parking_space_number = parking_space_number;
	}
	/**
	 * Kept as text like landscaping_rate, so callers must parse it themselves before doing any
	 * arithmetic.
	 */
	public String getCubage_rate() {
		return cubage_rate;
	}
	public void setCubage_rate(String cubage_rate) {
		this.cubage_rate = cubage_rate;
	}
	public String getUtility_bills() {
		return utility_bills;
	}
	public void setUtility_bills(String utility_bills) {
		this.utility_bills = utility_bills;
	}
	
	
}
