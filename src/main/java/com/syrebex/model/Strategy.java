/*
 * Read-only article record: title, short description, full content, a hot count and an update
 * time. Only getters exist, so instances are filled by deserialization and never modified here.
 */
package com.syrebex.model;

import java.io.Serializable;

public class Strategy implements Serializable {
	private static final long serialVersionUID = 1L;

	private int articleId;
	private String title;
	private String description;
	private String content;
	private int hotCount;
	private long updateTime;

	public int getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public int getHotCount() {
		return hotCount;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
