/*
 * Read-only withdrawal record with no setters. The state uses the codes in the class comment, and
 * the amount and time stay strings.
 */
package com.welvavo.agent.entity;

/**
 * 佣金提取记录（statistics_list）。state：0 等待，1 成功，2 失败
 */
public class ExtractionOrder {

	private int state;
	private String create_time;
	private String money;

	public int getState() {
		return state;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getMoney() {
		return money;
	}
}
