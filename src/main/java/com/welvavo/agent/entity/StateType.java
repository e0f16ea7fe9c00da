/*
 * Read-only pairing of a numeric report state with its display name.
 */
package com.welvavo.agent.entity;

/**
 * 客户报备状态及名称（statisticsPreparationStateCount 的 list）
 */
public class StateType {

	private int state;
	private String state_name;

	public int getState() {
		return state;
	}

	public String getState_name() {
		return state_name;
	}
}
