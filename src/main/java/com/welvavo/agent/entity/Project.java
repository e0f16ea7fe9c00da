/*
 * Serializable holder for one project record: identity, address, price, commission and other text
 * fields, plus a list of House entries and a coordinate pair kept as strings. Callers fill it
 * through the setters and read it back through the getters. Two groups of methods do more than
 * that. getDoubleLng and getDoubleLat parse the stored coordinate strings into numbers on every
 * call. getHotHouses builds a display string from the names in house_list. The only state involved
 * is the fields themselves; the methods can be called in any order.
 */
package com.welvavo.agent.entity;

import com.welvavo.agent.util.LogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 楼盘
 */
public class Project implements Serializable{

	/**
	 * Fixed so that serialized instances still deserialize after compatible changes to the class;
	 * changing it makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = -1184359376412488665L;

	private String project_id;

	private String project_name;

	private String address;

	private String attention_brokers;

	private String attention_customer;

	private String avg_price;

	private String commission;

	private String icon;

	private String property_type;

	/**
	 * May be null; getHotHouses treats null and an empty list the same way.
	 */
	private List<House> house_list;

	private String over_time;
	
	/**
	 * Both coordinates are kept as raw strings; the double getters parse them on each call and
	 * cache nothing.
	 */
	private String  lng,lat;

	/**距离*/
	private String distance;
	/**是否是热门楼盘*/
	private String is_recommend;

	/**
	 * Primitive flag, so it reads false until set, unlike the String fields, which start as null.
	 * It is serialized and printed by toString along with the data fields.
	 */
	private boolean select;
	//主打户型
	private String main_language;
	//楼盘详情URL
	private String house_news;

	private String project_area;
	public String getProject_area() {
		return project_area;
	}

	public void setProject_area(String project_area) {
		this.project_area = project_area;
	}

	public String getHouse_news() {
		return house_news;
	}

	public void setHouse_news(String house_news) {
		this.house_news = house_news;
	}

	public String getMain_language() {
		return main_language;
	}

	public void setMain_language(String main_language) {
		this.main_language = main_language;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	
	
	
	/**
	 * Returns 0.0 when lng is null or not numeric, after logging, so a caller cannot tell a
	 * missing longitude from a real 0.0. For example "114.3" gives 114.3 and "abc" gives 0.0.
	 */
	public double getDoubleLng(){
		double mlng = 0.0;
		try{
			mlng = Double.parseDouble(lng);
		}catch(NumberFormatException | NullPointerException e){
			LogUtil.i("Project", "lng\u683c\u5f0f\u4e0d\u5bf9");
		}
		return mlng;
	}
	/**
	 * Same parsing and 0.0 fallback as getDoubleLng, applied to lat.
	 */
	public double getDoubleLat(){
		double mlat = 0.0;
		try{
			mlat = Double.parseDouble(lat);
		}catch(NumberFormatException | NullPointerException e){
			LogUtil.i("Project", "lat\u683c\u5f0f\u4e0d\u5bf9");
		}
		return mlat;
	}
	
	
	public String getOver_time() {
		return over_time;
	}

	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAttention_brokers() {
		return attention_brokers;
	}

	public void setAttention_brokers(String attention_brokers) {
		this.attention_brokers = attention_brokers;
	}

	public String getAttention_customer() {
		return attention_customer;
	}

	public void setAttention_customer(String attention_customer) {
		this.attention_customer = attention_customer;
	}

	public String getAvg_price() {
		return avg_price;
	}

	public void setAvg_price(String avg_price) {
		this.avg_price = avg_price;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getProperty_type() {
		return property_type;
	}

	public void setProperty_type(String property_type) {
		this.property_type = property_type;
	}

	public List<House> getHouse_list() {
		return house_list;
	}

	public void setHouse_list(List<House> house_list) {
		this.house_list = house_list;
	}
	
	

	/**
	 * @return the is_recommend
	 */
	public String getIs_recommend() {
		return is_recommend;
	}

	/**
	 * @param is_recommend the is_recommend to set
	 */
	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}
	
	//户型名称以逗号拼接，没有户型时返回"无"
	public String getHotHouses() {
		// The placeholder literal is returned unchanged when house_list is null or empty.
		String strHotHouse = "\u65e0";
		if(house_list!= null && !house_list.isEmpty()){
			StringBuffer sb = new StringBuffer();
			int len = house_list.size();
			for (int i = 0; i < len; i++) {
				sb.append(house_list.get(i).getName());
				// The separator goes only between names, so for houses A, B and C the result is A,
				// separator, B, separator, C, with no trailing separator.
				if(i < len - 1){
					sb.append("\uff0c");
				}
			}
			strHotHouse = sb.toString();
		}
		return strHotHouse;
	}

	/**
	 * Leaves out project_area and house_news. house_list is printed unquoted through the list's
	 * own toString.
	 */
	@Override
	public String toString() {
		return "Project{" +
				"project_id='" + project_id + '\'' +
				", project_name='" + project_name + '\'' +
				", address='" + address + '\'' +
				", attention_brokers='" + attention_brokers + '\'' +
				", attention_customer='" + attention_customer + '\'' +
				", avg_price='" + avg_price + '\'' +
				", commission='" + commission + '\'' +
				", icon='" + icon + '\'' +
				", property_type='" + property_type + '\'' +
				", house_list=" + house_list +
				", over_time='" + over_time + '\'' +
				", lng='" + lng + '\'' +
				", lat='" + lat + '\'' +
				", distance='" + distance + '\'' +
				", is_recommend='" + is_recommend + '\'' +
				", select=" + select +
				", main_language='" + main_language + '\'' +
				'}';
	}
}
