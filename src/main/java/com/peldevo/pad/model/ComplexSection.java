/*
 * Wraps a Section and adds a tag id and a tag name. The title comes from the tag name, while id,
 * avatar, screen name, section type and sub-section list are forwarded to the wrapped section.
 */
package com.peldevo.pad.model;

import java.util.ArrayList;

public class ComplexSection extends Section {
	private static final long serialVersionUID = 6987752471846944025L;
	private Section section;
	private String tagId;
	private String tagName;

	public ComplexSection(Section section) {
		// Passing a ComplexSection stores its inner section instead, so one wrapper never holds
		// another; the passed wrapper's tag id and name are not copied.
		if (section instanceof ComplexSection) {
			this.section = ((ComplexSection) section).getSection();
		} else {
			this.section = section;
		}
	}

	public Section getSection() {
		return section;
	}

	@Override
	public String getTitle() {
		// The title is the tag name, which stays null until setTagName is called, even when the
		// wrapped section has a title.
		return getTagName();
	}

	@Override
	public String getId() {
		// Every forwarded getter reads the section given at construction.
		return section.getId();
	}

	@Override
	public String getAvatar() {
		return section.getAvatar();
	}

	@Override
	public String getScreenName() {
		return section.getScreenName();
	}

	@Override
	public SectionType getSectionType() {
		return section.getSectionType();
	}

	@Override
	public ArrayList getSubSetionList() {
		return this.section.getSubSetionList();
	}

	public String getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

}
