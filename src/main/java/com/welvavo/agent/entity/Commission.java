/*
 * Serializable bean of three String fields with getters and setters and no logic.
 */
package com.welvavo.agent.entity;

import java.io.Serializable;

public class Commission implements Serializable{

	/**
	 * Fixed stream version id. Keeping it unchanged lets earlier serialized instances still load
	 * after compatible edits to the class.
	 */
	private static final long serialVersionUID = 1757672532221554231L;
	private String name;
	private String before_commission;
	private String commission_node;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getBefore_commission() {
		return before_commission;
	}
	public void setBefore_commission(String before_commission) {
		this.before_commission = before_commission;
	}
	
	public String getCommission_node() {
		return commission_node;
	}
	public void setCommission_node(String commission_node) {
		this.commission_node = commission_node;
	}
}
