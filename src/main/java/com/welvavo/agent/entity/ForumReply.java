/*
 * Mutable reply to a forum post: who replied and what they wrote, both plain strings with getters
 * and setters.
 */
package com.welvavo.agent.entity;

/**
 * 帖子回复：回复人与内容
 */
public class ForumReply {

	private String reply_name;
	private String content;

	public String getReply_name() {
		return reply_name;
	}

	public void setReply_name(String reply_name) {
		this.reply_name = reply_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
