/*
 * Adds two server strings to Tag without parsing them; both stay null until set.
 */
package com.peldevo.pad.model;

/**
 * A favourites tag of the cloud account: a Tag with its article count and whether the current item
 * carries it. The ids "null" (header row) and "-1" are list markers of the UI.
 */
public class FavTag extends Tag {
	private static final long serialVersionUID = 1L;
	/**
	 * The count is kept as the server's string, so callers must parse it before doing arithmetic.
	 */
	private String favNumInTag;
	/** Server flag "isFav": contains "true" when the current item carries this tag. */
	private String isInTag;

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
