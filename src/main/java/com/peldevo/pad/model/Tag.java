/*
 * A serializable id and name pair with no equals override, so two Tag objects with the same id are
 * still different entries in collections.
 */
package com.peldevo.pad.model;

import java.io.Serializable;

/**
 * A tag of the subscription centre (kept inside SectionTag in section_tag.dat).
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tagId;
	private String tagName;

	public String getTagId() {
		return this.tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return this.tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
