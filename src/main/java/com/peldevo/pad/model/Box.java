/*
 * An immutable rectangle whose share of the page area gives a score. Boxes sort by that score,
 * largest first, to be matched against items of similar score.
 */
package com.peldevo.pad.model;

import java.io.Serializable;

/**
 * One slot of a page layout (assets layouts_*.json). Position and size are fractions of the
 * portrait page.
 */
public class Box implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;
	/** A full page holds items worth this score (PageLayoutManager closes a page at 48). */
	private static final int PAGE_SCORE = 48;
	private float positionX;
	private float positionY;
	private float width;
	private float height;

	public Box(float x, float y, float width, float height) {
		this.positionX = x;
		this.positionY = y;
		this.width = width;
		this.height = height;
	}

	public float getPositionX() {
		return this.positionX;
	}

	public float getPositionY() {
		return this.positionY;
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}

	/**
	 * The item score this box can take, from its share of the page: a quarter page gives 12, half
	 * a page 24.
	 */
	public int getScore() {
		// A width of 0.5 by a height of 0.5 gives 0.25 × 48 = 12. Math.round turns 0.3 × 0.3 × 48
		// = 4.32 into 4.
		return Math.round(this.width * this.height * PAGE_SCORE);
	}

	/** Orders highest score first, like Item. */
	@Override
	public int compareTo(Object another) {
		// A larger score on the other box gives a positive result, so sorting puts bigger boxes
		// first; equal scores tie.
		return ((Box) another).getScore() - getScore();
	}
}
