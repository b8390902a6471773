/*
 * An immutable pair of id and title. Equality and hash use only the id, so list lookups find a tag
 * by id whatever its title.
 */
package com.peldevo.pad.model;

import java.io.Serializable;

/**
 * An article tag (tab) of the tab manager, kept in article_tag.dat / myarticle_tag.dat. Two tags
 * are equal when their ids are.
 */
public class ArticleTag implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tagId;
	private String title;

	public ArticleTag(String tagId, String title) {
		this.tagId = tagId;
		this.title = title;
	}

	public String getTagId() {
		return this.tagId;
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArticleTag)) {
			return false;
		}
		String id = ((ArticleTag) o).tagId;
		// Two null ids are equal. Because instanceof is used, subclass instances also compare by
		// id.
		return this.tagId == null ? id == null : this.tagId.equals(id);
	}

	@Override
	public int hashCode() {
		return this.tagId == null ? 0 : this.tagId.hashCode();
	}
}
