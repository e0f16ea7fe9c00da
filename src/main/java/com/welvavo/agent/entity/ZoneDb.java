/*
 * Node of a zone tree holding a code, a level, a parent code, a name and child nodes, with no
 * logic linking parents to children beyond these stored values. getLetter lazily derives an
 * uppercase index letter from zone_name through ChineseCharToEn and caches it in the letter field.
 * toString returns just the zone name.
 */
package com.welvavo.agent.entity;

import com.welvavo.agent.util.ChineseCharToEn;
import com.welvavo.agent.util.StringUtil;

import java.util.List;
import java.util.Locale;

public class ZoneDb {

	private String zone_code;

	private String zone_level;

	private String parent_code;

	private String zone_name;

	private boolean isFirst;

	private String letter;

	private List<ZoneDb> child_list;

	public String getZone_level() {
		return zone_level;
	}

	public void setZone_level(String zone_level) {
		this.zone_level = zone_level;
	}

	public String getParent_code() {
		return parent_code;
	}

	public void setParent_code(String parent_code) {
		this.parent_code = parent_code;
	}

	public List<ZoneDb> getChild_list() {
		return child_list;
	}

	public void setChild_list(List<ZoneDb> child_list) {
		this.child_list = child_list;
	}

	public String getZone_code() {
		return zone_code;
	}

	public void setZone_code(String zone_code) {
		this.zone_code = zone_code;
	}

	public String getZone_name() {
		return zone_name;
	}

	public void setZone_name(String zone_name) {
		this.zone_name = zone_name;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public String getLetter() {
		// A letter that was set or computed earlier wins. Renaming the zone later does not refresh
		// it, and an empty zone_name yields null without caching.
		if (StringUtil.isNotEmpty(letter)) {
			return letter;
		}
		if (StringUtil.isEmpty(zone_name)) {
			return null;
		}
		// Upper-casing uses the device's default locale.
		letter = ChineseCharToEn.getFirstLetter(zone_name).toUpperCase(Locale.getDefault());
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	@Override
	public String toString() {
		// Returns null when zone_name is unset.
		return zone_name;
	}

}
