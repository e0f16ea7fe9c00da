/*
 * Read-only article record with a nested channel record. The article is Serializable, so it can be
 * passed whole to a detail screen. KnowlegeType has setters only for its id and name, and the
 * remaining fields are read-only.
 */
package com.welvavo.agent.entity;

import java.io.Serializable;

/**
 * 知识文章（knowledge_list / article），以 "knowlege" 传给详情页
 */
public class Knowlege implements Serializable {

	private String article_id;
	private String title;
	private String release_time;
	private String keyword;
	private String image_path;
	private String content;
	private String channel_name;

	public String getArticle_id() {
		return article_id;
	}

	public String getTitle() {
		return title;
	}

	public String getRelease_time() {
		return release_time;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getImage_path() {
		return image_path;
	}

	public String getContent() {
		return content;
	}

	public String getChannel_name() {
		return channel_name;
	}

	/**
	 * 知识栏目（channel_list）
	 */
	public static class KnowlegeType {

		/**
		 * KnowlegeType is a static nested class and does not implement Serializable, so the outer
		 * class's Serializable does not let it go into an extra by itself.
		 */
		private String channel_id;
		private String channel_name;
		private String image_path;
		private String remark;

		public String getChannel_id() {
			return channel_id;
		}

		public void setChannel_id(String channel_id) {
			this.channel_id = channel_id;
		}

		public String getChannel_name() {
			return channel_name;
		}

		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}

		/**
		 * image_path and remark have no setters, so a KnowlegeType built by hand can carry only an
		 * id and a name.
		 */
		public String getImage_path() {
			return image_path;
		}

		public String getRemark() {
			return remark;
		}
	}
}
