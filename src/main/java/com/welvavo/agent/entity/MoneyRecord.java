/*
 * Bean of three String fields, an amount, a finish time and a type name, with getters and setters
 * and no logic. The amount stays text, so callers must parse it.
 */
package com.welvavo.agent.entity;

public class MoneyRecord {

	private String money;
	private String finish_time;
	private String type_name;
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getFinish_time() {
		return finish_time;
	}
	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
}
