/*
 * Holds one user tied to a section: user id, avatar, screen name, section id and type, a cursor
 * id, exp and coin as strings, and a liveness flag. All fields are set through plain setters.
 * Identity rests on userId alone.
 */
package com.peldevo.pad.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String avatar;
	private String sectionId;
	private String screenName;
	private SectionType sectionType;
	private int cursorId;
	private String exp;
	private String coin;
	private boolean isAlive;

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public String getSectionId() {
		return this.sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getScreenName() {
		return this.screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public SectionType getSectionType() {
		return this.sectionType;
	}

	public void setSectionType(SectionType sectionType) {
		this.sectionType = sectionType;
	}

	public int getCursorId() {
		return this.cursorId;
	}

	public void setCursorId(int cursorId) {
		this.cursorId = cursorId;
	}

	public String getExp() {
		return this.exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getCoin() {
		return this.coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	/**
	 * Two records are equal when their userId strings match. All other fields are ignored, so
	 * records with the same id but different names or coins compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		UserInfo info = (UserInfo) o;
		return this.userId.equals(info.getUserId());
	}

	/**
	 * Derives the hash by parsing userId as a decimal int, so userId must hold a number in int
	 * range. Equal ids give equal hashes, which keeps this consistent with equals.
	 */
	@Override
	public int hashCode() {
		return Integer.parseInt(this.userId);
	}

	public boolean isAlive() {
		return this.isAlive;
	}

	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}
}
