/*
 * Holds one behavior event as a serializable value object. BehaviorCollector fills only the fields
 * its record type needs, and the queued records are written to and read back from the cache file
 * through Java serialization.
 */
package com.peldevo.pad.analytics;

import java.io.Serializable;

/**
 * The cache holds serialized instances, so changing these fields can make an older cache
 * unreadable; readObjectFile then logs and returns null, and loadRecords starts with an empty
 * queue.
 */
final public class BehaviorRecord implements Serializable {

	// 见BehaviorCollector常量定义
	private int type;

	private String articleId;

	private String sectionType;

	private String sectionId;

	/**
	 * Place of the event, also reused for the flag of flag records.
	 */
	private int place;

	/**
	 * Epoch seconds as text for most types; for TYPE_REQUEST_API, the elapsed reading seconds.
	 */
	private String startTime;

	/**
	 * Epoch seconds as text, set to a value only by stopReading; null otherwise.
	 */
	private String endTime;

	/**
	 * Position value for tag and add-place records, kept apart from place.
	 */
	private int addPlace;

	private String marketName;

	private String tagId;

	private String tagType;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSectionType() {
		return sectionType;
	}

	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagType() {
		return tagType;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public int getAddPlace() {
		return addPlace;
	}

	public void setAddPlace(int addPlace) {
		this.addPlace = addPlace;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

}
