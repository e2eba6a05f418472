/*
 * Bean for one news item: a numeric id, which is 0 until set, and title, content and creation date
 * kept as unchecked strings.
 */
package com.quaretra.kuguajob.model;

/**
 * One news item.
 */
public class NewsList {
	private int news_id;
	private String title, content, created_date;

	public int getNews_id() {
		return news_id;
	}

	public void setNews_id(int news_id) {
		this.news_id = news_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
}
