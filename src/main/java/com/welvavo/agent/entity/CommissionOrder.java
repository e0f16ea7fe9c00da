/*
 * Bean of five String fields with getters and setters and no logic. Unlike Commission, it does not
 * implement Serializable, so it cannot be passed where a Serializable is required.
 */
package com.welvavo.agent.entity;

public class CommissionOrder {
	/**
	 * The amount is kept as text, so callers must parse it before any arithmetic.
	 */
	private String commission;
	private String customer_name;
	private String note_time;
	private String project_name;
	private String intention_area;
	
	public String getIntention_area() {
		return intention_area;
	}
	public void setIntention_area(String intention_area) {
		this.intention_area = intention_area;
	}
	public String getProject_name() {
		return project_name;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	public String getCommission() {
		return commission;
	}
	public void setCommission(String commission) {
		this.commission = commission;
	}
	public String getCustomer_name() {
		return customer_name;
	}
	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}
	public String getNote_time() {
		return note_time;
	}
	public void setNote_time(String note_time) {
		this.note_time = note_time;
	}
}
