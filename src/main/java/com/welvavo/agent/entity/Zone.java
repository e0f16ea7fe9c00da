/*
 * Node of an area tree in which each zone holds its child zones, and toString returns the name so
 * an adapter can show it.
 */
package com.welvavo.agent.entity;

import com.welvavo.agent.util.PinYinUtil;

import java.util.List;

/**
 * 省市区（config_area）。zone_level "0" 为省；pinyin 只在 setZone_name 中计算，Gson 填充后需重新 set 名称。
 */
public class Zone {

	private String zone_name;
	private String zone_level;
	private String parent_name;
	private List<Zone> child_list;
	private String pinyin;

	public String getZone_name() {
		return zone_name;
	}

	public void setZone_name(String zone_name) {
		this.zone_name = zone_name;
		// The name and its PinYinUtil.getPinyin result are stored together, which keeps getPinyin
		// in step with getZone_name for every name set through here.
		this.pinyin = PinYinUtil.getPinyin(zone_name);
	}

	public String getZone_level() {
		return zone_level;
	}

	public String getParent_name() {
		return parent_name;
	}

	public List<Zone> getChild_list() {
		return child_list;
	}

	public String getPinyin() {
		return pinyin;
	}

	/** ArrayAdapter 显示的文字 */
	@Override
	public String toString() {
		return zone_name;
	}
}
