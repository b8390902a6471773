/*
 * Immutable holder for one subscription-centre ad: the constructor fills it once and getters read
 * it. It is Serializable because AppDataApi saves the ad list through AppStorage.
 */
package com.peldevo.pad.ad;

import java.io.Serializable;

/**
 * An ad group of the subscription centre (App.getSubAds). Times are Unix seconds.
 */
public class AdInfo implements Serializable {
	/**
	 * Kept fixed so that stored copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String image;
	private long startTime;
	private long endTime;
	private int place;
	/**
	 * The list_show, list_click and detail_show strings are kept exactly as the server sent them.
	 */
	private String listShow;
	private String listClick;
	private String detailShow;
	private int redirectType;
	private String redirectUrl;

	public AdInfo(String image, long startTime, long endTime, int place, String listShow,
			String listClick, String detailShow, int redirectType, String redirectUrl) {
		this.image = image;
		this.startTime = startTime;
		this.endTime = endTime;
		this.place = place;
		this.listShow = listShow;
		this.listClick = listClick;
		this.detailShow = detailShow;
		this.redirectType = redirectType;
		this.redirectUrl = redirectUrl;
	}

	public String getImage() {
		return this.image;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public int getPlace() {
		return this.place;
	}

	public String getListShow() {
		return this.listShow;
	}

	public String getListClick() {
		return this.listClick;
	}

	public String getDetailShow() {
		return this.detailShow;
	}

	public int getRedirectType() {
		return this.redirectType;
	}

	public String getRedirectUrl() {
		return this.redirectUrl;
	}
}
