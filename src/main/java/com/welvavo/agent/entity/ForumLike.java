/*
 * Bean of two String fields, an id and a name, with getters and setters and no logic.
 */
package com.welvavo.agent.entity;

public class ForumLike {

	private String like_id;
	private String like_name;
	public String getLike_id() {
		return like_id;
	}
	public void setLike_id(String like_id) {
		this.like_id = like_id;
	}
	public String getLike_name() {
		return like_name;
	}
	public void setLike_name(String like_name) {
		this.like_name = like_name;
	}
}
