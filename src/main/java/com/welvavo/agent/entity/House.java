/*
 * Read-only floor-plan record; being Serializable lets it be passed whole as an Intent or Bundle
 * extra.
 */
package com.welvavo.agent.entity;

import java.io.Serializable;

/**
 * 户型（house_type / 楼盘的 house_list）
 */
public class House implements Serializable {

	private String name;
	private String icon;
	private String house_describe;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getHouse_describe() {
		return house_describe;
	}
}
