/*
 * A serializable holder for one comment, filled by setters and read by getters with no checks.
 * Counts and flags stay 0 and false until they are set.
 */
package com.peldevo.pad.model;

import java.io.Serializable;

/**
 * One comment of an item. The id "more" marks a placeholder row that loads the next page.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String authorName;
	private String authorAvatarPath;
	private String authorExp;
	private String authorId;
	/**
	 * The placeholder row is told apart by this id being "more", so a real comment must not carry
	 * that id.
	 */
	private String commentId;
	private String content;
	private String nextIndex;
	/** Unix seconds. */
	private long createTime;
	private int likeNum;
	/**
	 * All three flags start false, so a comment not yet filled reads as not hot, not liked and
	 * without a home page.
	 */
	private boolean hot;
	private boolean hasLiked;
	private boolean hasHomePage;

	public String getAuthorName() {
		return this.authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorAvatarPath() {
		return this.authorAvatarPath;
	}

	public void setAuthorAvatarPath(String authorAvatarPath) {
		this.authorAvatarPath = authorAvatarPath;
	}

	public String getAuthorExp() {
		return this.authorExp;
	}

	public void setAuthorExp(String authorExp) {
		this.authorExp = authorExp;
	}

	public String getAuthorId() {
		return this.authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getCommentId() {
		return this.commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNextIndex() {
		return this.nextIndex;
	}

	public void setNextIndex(String nextIndex) {
		this.nextIndex = nextIndex;
	}

	public long getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/** Stamps the comment with the current time (a comment just posted). */
	public void setCreateTime() {
		// Divides milliseconds by 1000 to match the seconds taken by setCreateTime(long);
		// 1,700,000,000,500 ms stores 1,700,000,000.
		this.createTime = System.currentTimeMillis() / 1000L;
	}

	public int getLikeNum() {
		return this.likeNum;
	}

	public void setLikeNum(int likeNum) {
		// Any int is stored, negatives included. Nothing here ties this count to hasLiked, so
		// callers update both.
		this.likeNum = likeNum;
	}

	public boolean isHot() {
		return this.hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public boolean isHasLiked() {
		return this.hasLiked;
	}

	public void setHasLiked(boolean hasLiked) {
		this.hasLiked = hasLiked;
	}

	public boolean isHasHomePage() {
		return this.hasHomePage;
	}

	public void setHasHomePage(boolean hasHomePage) {
		this.hasHomePage = hasHomePage;
	}
}
