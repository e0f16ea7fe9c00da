/*
 * Read-only project news item with title, body and creation time, all strings without setters.
 */
package com.welvavo.agent.entity;

/**
 * 楼盘最新动态（forum_list / news_dynamic）
 */
public class NewForum {

	private String title;
	private String content;
	private String create_time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}
}
