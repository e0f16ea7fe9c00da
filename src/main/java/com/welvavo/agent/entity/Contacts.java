/*
 * Pairs a contact name with all its phone numbers; the array is kept and returned exactly as
 * passed in.
 */
package com.welvavo.agent.entity;

/**
 * 从通讯录选出的联系人：姓名及其全部号码
 */
public class Contacts {

	private String name;
	private String[] tel;

	public Contacts(String name, String[] tel) {
		this.name = name;
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public String[] getTel() {
		return tel;
	}
}
