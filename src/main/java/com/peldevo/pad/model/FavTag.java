package com.peldevo.pad.model;

import java.io.Serializable;

/**
 * A favourites tag of the cloud account. The ids "null" (header row) and "-1" are list markers of
 * the UI.
 */
public class FavTag implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tagId;
	private String tagName;
	private String favNumInTag;
	/** Server flag "isFav": contains "true" when the current item carries this tag. */
	private String isInTag;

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

	public String getFavNumInTag() {
		return this.favNumInTag;
	}

	public void setFavNumInTag(String favNumInTag) {
		this.favNumInTag = favNumInTag;
	}

	public String getIsInTag() {
		return this.isInTag;
	}

	public void setIsInTag(String isInTag) {
		this.isInTag = isInTag;
	}
}
