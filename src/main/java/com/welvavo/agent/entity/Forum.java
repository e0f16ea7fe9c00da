/*
 * Forum post record read through getters. Only is_like can be changed, so a like toggle updates
 * the post in place. The like and reply lists start out empty rather than null.
 */
package com.welvavo.agent.entity;

import java.util.ArrayList;

/**
 * 楼盘论坛帖子（forum_list）。img_list 为逗号分隔的图片路径，is_like 1 为已赞
 */
public class Forum {

	private String id;
	private String creator;
	private String creator_id;
	private String role_name;
	private String content;
	private String project_name;
	private String create_time;
	private String icon;
	private String img_list;
	private int is_like;
	/**
	 * Empty by default, so a post with no likes yields an empty list unless something overwrites
	 * the field with null.
	 */
	private ArrayList<ForumLike> forum_like_list = new ArrayList<ForumLike>();
	private ArrayList<ForumReply> forum_reply_list = new ArrayList<ForumReply>();

	public String getId() {
		return id;
	}

	public String getCreator() {
		return creator;
	}

	public String getCreator_id() {
		return creator_id;
	}

	public String getRole_name() {
		return role_name;
	}

	public String getContent() {
		return content;
	}

	public String getProject_name() {
		return project_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getIcon() {
		return icon;
	}

	public String getImg_list() {
		return img_list;
	}

	public int getIs_like() {
		return is_like;
	}

	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}

	/**
	 * Returns the live list, so adding to it changes this post's data directly.
	 */
	public ArrayList<ForumLike> getForum_like_list() {
		return forum_like_list;
	}

	public ArrayList<ForumReply> getForum_reply_list() {
		return forum_reply_list;
	}
}
