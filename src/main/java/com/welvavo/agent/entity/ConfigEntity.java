/*
 * Selectable dictionary option made of an id and a name. The select flag holds only UI state:
 * reversalState toggles it, and toString returns the name so adapters display it.
 */
package com.welvavo.agent.entity;

/**
 * 字典项（dic_list 中的各类选项），select 为界面上的选中状态
 */
public class ConfigEntity {

	private String id;
	private String name;
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/** 切换选中状态 */
	public void reversalState() {
		select = !select;
	}

	/** ArrayAdapter 显示的文字 */
	@Override
	public String toString() {
		return name;
	}
}
